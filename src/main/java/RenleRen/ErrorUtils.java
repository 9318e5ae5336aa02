package RenleRen;

/** The library's coded exception, and the helper that gives the message of any exception. */
public class ErrorUtils extends RuntimeException {
    private final int code;

    public ErrorUtils(int code, String message) {
        super(message);
        this.code = code;
    }

    public ErrorUtils(String message) {
        this(0, message);
    }

    public ErrorUtils(Throwable cause) {
        super(messageOf(cause), cause);
        // Wrapping a coded exception keeps its code; any other cause gets code 0.
        this.code = (cause instanceof ErrorUtils) ? ((ErrorUtils) cause).code : 0;
    }

    public int getCode() {
        return code;
    }

    public static String messageOf(Throwable e) {
        // Falls back to the class name, so the message is never null.
        return (e.getMessage() != null) ? e.getMessage() : e.getClass().getName();
    }
}
