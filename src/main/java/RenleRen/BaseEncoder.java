package RenleRen;

/**
 * A packet of parts ending in its type code. parse returns the position reached, and is called
 * again from there, on the longer buffer, until complete.
 */
abstract class BaseEncoder {
	int typeCode;

	boolean complete;

	public abstract void encode(PacketWriter w) throws ProtocolException;

	/**
	 * Returns offset unchanged once complete.
	 */
	public int parse(byte[] buffer, int offset) {
		if (complete)
			return offset;
		return findEnd(buffer, offset);
	}

	/**
	 * Parses the parts from offset, then the remainder.
	 */
	protected abstract int findEnd(byte[] buffer, int offset);

	/**
	 * Reads the type code that ends the packet.
	 */
	protected int parseRemainder(byte[] buffer, int offset) {
		// The type code has not arrived yet: returns offset, so the caller retries from there on a
		// longer buffer.
		if (offset >= buffer.length)
			return offset;
		// Compared unsigned, so typeCode is read as 0 to 255.
		if ((buffer[offset] & 0xFF) != typeCode)
			throw new ProtocolException(222, "Unexpected type code.");
		// Set only after the type code matches.
		complete = true;
		return offset + 1;
	}
}
