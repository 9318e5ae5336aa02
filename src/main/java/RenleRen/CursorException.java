package RenleRen;

/**
 * The coded exception of a cursor over a result.
 */
public class CursorException extends ErrorUtils
{
    /**
     * The code and message are handed unchanged to ErrorUtils.
     */
    public CursorException(int code, String message)
    {
        super(code, message);
    }
}
