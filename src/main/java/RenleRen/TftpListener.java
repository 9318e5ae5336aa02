package RenleRen;

/**
 * Receives the events of a TFTP transfer. The operation is 1 for a download and 0 for an upload.
 */
public interface TftpListener
{
    void started(int operation);

    void dataTransferred(int operation, int totalBytes, int pcComplete, byte[] data);

    void completed(int operation);

    void error(int code, String message);
}
