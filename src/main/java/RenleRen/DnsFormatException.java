package RenleRen;

/** The library's coded exception under the name its protocol classes use. */
public class DnsFormatException extends ErrorUtils {
    public DnsFormatException(int code, String message) {
        super(code, message);
    }

    /**
     * Only a message; no code is given here.
     */
    public DnsFormatException(String message) {
        super(message);
    }
}
