package RenleRen;

/** A failure reported by a named source: a formatter, a parser or a service call. */
public class DataException extends Exception {
    /**
     * The source is not stored; only the message reaches getMessage.
     */
    public DataException(String source, String message) {
        super(message);
    }
}
