package RenleRen;

/**
 * Callback interface for transfer events. The accept arrays act as output parameters, so the
 * listener can answer a confirmation or certificate query by setting the first element.
 */
public interface TransferListener
{
    void onFinished(int operation, String message);

    void onRedirect(String protocol, int port, String message);

    void onWarning(int code, String message);

    void onError(int code, String message);

    void onPacket(int code, String protocol, int port, String message, String headers, byte[] data);

    void onRequest(int code, String method, int port, String target);

    void onResponse(int code, String method, int port, String target);

    void onConfirm(int code, String method, int port, String target, boolean[] accept);

    void onStatus(int code, String message);

    void onEvent(int code, String message);

    void onCertificate(byte[] encoded, String subject, String issuer, String status, boolean[] accept);

    void onLog(String message);

}
