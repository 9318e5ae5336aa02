package RenleRen;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request through the JDK's HttpURLConnection, to the "url" of its settings, within their
 * "timeout" (seconds; 0 waits without limit). With post data it is a POST, else a GET. An answer
 * other than 2xx is an error carrying the server's text.
 */
public class HttpRequest {
    private final ColumnInfo settings;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String postData;
    private String response;
    private HttpURLConnection connection;

    public HttpRequest(ColumnInfo settings) {
        this.settings = settings;
    }

    public void setContentType(String contentType) {
        headers.put("Content-Type", contentType);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Sets the Authorization header's value; null sends none. */
    public void setAuthorization(String authorization) {
        if (authorization != null) {
            headers.put("Authorization", authorization);
        }
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public void send() throws DataException {
        String url = settings.get("url");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Seconds are turned into milliseconds. A missing or unreadable timeout gives 0, which
            // waits without limit.
            int timeout = StringUtils.toInt(settings.get("timeout"), 0) * 1000;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Headers must be set before output is written or the response is read.
            for (Map.Entry<String, String> h : headers.entrySet()) {
                connection.setRequestProperty(h.getKey(), h.getValue());
            }
            if (postData != null) {
                // The method and doOutput are set before getOutputStream, which opens the request.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postData.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // A non-2xx body comes from the error stream, which is null when the server sent none.
            // The body is read either way so that the error can carry it.
            InputStream in = (status >= 200 && status < 300) ? connection.getInputStream() : connection.getErrorStream();
            response = (in == null) ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status < 200 || status >= 300) {
                // response is still set on failure, so getResponse gives the server's text.
                throw new DataException("HTTP", "HTTP " + status + " " + connection.getResponseMessage() + ": " + response.trim());
            }
        }
        catch (IOException e) {
            // Reports the URL with the I/O failure.
            throw new DataException("HTTP", "Request to " + url + " failed: " + ErrorUtils.messageOf(e));
        }
    }

    public String getResponse() {
        return response;
    }

    public void close() {
        // Does nothing when send never opened a connection.
        if (connection != null) {
            connection.disconnect();
        }
    }
}
