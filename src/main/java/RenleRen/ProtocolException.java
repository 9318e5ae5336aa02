package RenleRen;

/**
 * The library's coded exception under the name its packet encoders use.
 */
class ProtocolException extends ErrorUtils {
	public ProtocolException(int code, String message) {
		// Passes the code and message on unchanged.
		super(code, message);
	}
}
