package RenleRen;

/** Raised by the ciphers, digests and MACs. */
public class CryptoException extends Exception {

	/**
	 * Only a message is kept; no cause is attached.
	 */
	public CryptoException(String message) {
		super(message);
	}
}
