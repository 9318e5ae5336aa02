package wssql;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.h2.tools.RunScript;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the HPCC WsSQL service (which can't be had here), for tests and tries by hand. An
 * HTTP server on 127.0.0.1 that checks Basic authentication against its user and password and
 * answers the SOAP operation named in the path (/ws_sql/Operation) from an in-memory H2 database
 * loaded from data.sql beside this file.
 */
public class WsSqlServer {
    /** One operation of the service: the SOAP answer to a SOAP request. */
    public interface Operation {
        String answer(Document request) throws Exception;
    }

    protected final Map<String, Operation> operations = new HashMap<String, Operation>();
    protected final Connection db;
    private final HttpServer server;
    private final String user;
    private final String password;

    public WsSqlServer(int port, String user, String password) throws Exception {
        this.user = user;
        this.password = password;
        db = DriverManager.getConnection("jdbc:h2:mem:");
        RunScript.execute(db, new InputStreamReader(WsSqlServer.class.getResourceAsStream("data.sql"), StandardCharsets.UTF_8));
        operations.put("GetDBMetaData", this::getDBMetaData);
        new QueryOperations(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ws_sql/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() throws SQLException {
        server.stop(0);
        db.close();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"WsSQL\"");
                reply(exchange, 401, "text/plain", "Unauthorized: the user name or password is wrong.");
                return;
            }
            String name = exchange.getRequestURI().getPath().substring("/ws_sql/".length());
            Operation operation = operations.get(name);
            if (operation == null) {
                reply(exchange, 404, "text/plain", "No such operation: " + name);
                return;
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            reply(exchange, 200, "text/xml; charset=UTF-8", operation.answer(request));
        }
        catch (Exception e) {
            reply(exchange, 500, "text/plain", e.toString());
        }
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The tables with their columns and the stored procedures, where the request asks for them (IncludeTables, IncludeStoredProcedures). */
    private String getDBMetaData(Document request) throws SQLException {
        StringBuilder body = new StringBuilder();
        if ("1".equals(text(request, "IncludeTables")) || "true".equals(text(request, "IncludeTables"))) {
            StringBuilder tables = new StringBuilder();
            int count = 0;
            String table = null;
            try (Statement s = db.createStatement(); ResultSet c = s.executeQuery("SELECT TABLE_NAME, COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH,"
                    + " NUMERIC_PRECISION, NUMERIC_SCALE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'PUBLIC'"
                    + " ORDER BY TABLE_NAME, ORDINAL_POSITION")) {
                while (c.next()) {
                    if (!c.getString(1).equals(table)) {
                        tables.append((table == null) ? "" : "</Columns></Table>");
                        table = c.getString(1);
                        count++;
                        tables.append("<Table><Name>").append(escape(table)).append("</Name><Format>FLAT</Format><Columns>");
                    }
                    tables.append("<Column><Name>").append(escape(c.getString(2))).append("</Name><Type>")
                        .append(eclType(c.getString(3), c.getInt(4), c.getInt(5), c.getInt(6))).append("</Type></Column>");
                }
            }
            tables.append((table == null) ? "" : "</Columns></Table>");
            body.append("<TableCount>").append(count).append("</TableCount><Tables>").append(tables).append("</Tables>");
        }
        if ("1".equals(text(request, "IncludeStoredProcedures")) || "true".equals(text(request, "IncludeStoredProcedures"))) {
            body.append(querySets());
        }
        return envelope("GetDBMetaDataResponse", body.toString());
    }

    /**
     * The data's procedures as the stored procedures of one query set, hthor: each one an alias and,
     * at the same place, a query whose signature holds the procedure's in parameters and, as out
     * parameters, the columns of its result.
     */
    private String querySets() throws SQLException {
        StringBuilder aliases = new StringBuilder();
        StringBuilder queries = new StringBuilder();
        try (Statement s = db.createStatement(); ResultSet r = s.executeQuery("SELECT ROUTINE_NAME, SPECIFIC_NAME FROM INFORMATION_SCHEMA.ROUTINES"
                + " WHERE ROUTINE_SCHEMA = 'PUBLIC' ORDER BY ROUTINE_NAME")) {
            while (r.next()) {
                String name = escape(r.getString(1));
                StringBuilder in = new StringBuilder();
                StringBuilder marks = new StringBuilder();
                try (PreparedStatement p = db.prepareStatement("SELECT PARAMETER_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION,"
                        + " NUMERIC_SCALE FROM INFORMATION_SCHEMA.PARAMETERS WHERE SPECIFIC_SCHEMA = 'PUBLIC' AND SPECIFIC_NAME = ? ORDER BY ORDINAL_POSITION")) {
                    p.setString(1, r.getString(2));
                    ResultSet c = p.executeQuery();
                    while (c.next()) {
                        in.append(param("InParam", c.getString(1), eclType(c.getString(2), c.getInt(3), c.getInt(4), c.getInt(5))));
                        marks.append((marks.length() == 0) ? "?" : ", ?");
                    }
                }
                StringBuilder out = new StringBuilder();
                try (PreparedStatement call = db.prepareStatement("CALL \"" + r.getString(1).replace("\"", "\"\"") + "\"(" + marks + ")")) {
                    ResultSetMetaData md = call.getMetaData();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        out.append(param("OutParam", md.getColumnLabel(i), eclType(md.getColumnTypeName(i), md.getPrecision(i), md.getPrecision(i), md.getScale(i))));
                    }
                }
                aliases.append("<QuerySetAlias><Id>").append(name.toLowerCase()).append(".1</Id><Name>").append(name).append("</Name></QuerySetAlias>");
                queries.append("<QuerySetQuery><Id>").append(name.toLowerCase()).append(".1</Id><Name>").append(name).append("</Name><Signature><InParams>")
                    .append(in).append("</InParams><ResultSets><ResultSet><Name>WsSQLResult</Name><OutParams>").append(out)
                    .append("</OutParams></ResultSet></ResultSets></Signature></QuerySetQuery>");
            }
        }
        return "<QuerySets><QuerySet><Name>hthor</Name><QuerySetAliases>" + aliases + "</QuerySetAliases><QuerySetQueries>" + queries
            + "</QuerySetQueries></QuerySet></QuerySets>";
    }

    private static String param(String element, String name, String type) {
        return "<" + element + "><Name>" + escape(name) + "</Name><Type>" + type + "</Type></" + element + ">";
    }

    /** The service's (ECL) name of an H2 column type. */
    private static String eclType(String type, int length, int precision, int scale) {
        switch (type) {
            case "CHARACTER VARYING": case "CHARACTER": return "string" + length;
            case "INTEGER": return "integer4";
            case "BIGINT": return "integer8";
            case "SMALLINT": return "integer2";
            case "DOUBLE PRECISION": return "real8";
            case "REAL": return "real4";
            case "NUMERIC": case "DECIMAL": return "decimal" + precision + "_" + scale;
            case "BOOLEAN": return "boolean";
            default: return "string";
        }
    }

    /** A SOAP answer holding the body in the named response element. */
    protected static String envelope(String response, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soap:Body><" + response + " xmlns=\"urn:hpccsystems:ws:ws_sql\">" + body + "</" + response + "></soap:Body></soap:Envelope>";
    }

    /** @return the trimmed text of the request's first element of that local name, or null. */
    protected static String text(Document request, String name) {
        NodeList nodes = request.getElementsByTagNameNS("*", name);
        return (nodes.getLength() == 0) ? null : nodes.item(0).getTextContent().trim();
    }

    protected static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Starts the stand-in by hand: WsSqlServer PORT USER PASSWORD. */
    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("Usage: WsSqlServer PORT USER PASSWORD");
            System.exit(2);
        }
        WsSqlServer server = new WsSqlServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("WsSQL stand-in at http://127.0.0.1:" + server.getPort() + "/ws_sql/ (user " + args[1] + ")");
    }
}
