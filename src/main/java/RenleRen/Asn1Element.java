package RenleRen;

/**
 * One DER element (tag, length, content) that decodes as its bytes arrive: decode returns the
 * position reached, and is called again from there, on the longer buffer, until complete.
 */
class Asn1Element {
	int tag;

	byte[] value = new byte[0];

	/**
	 * Once true, decode returns its offset untouched and nothing is read again.
	 */
	boolean complete;

	int headerLength;

	int contentLength;

	boolean indefiniteLength;

	/**
	 * Must be cleared with setRequired(false) before setPresent(false), or that call throws.
	 */
	private boolean required = true;

	private boolean present = true;

	private boolean headerRead;

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setPresent(boolean present) {
		if (!present && required)
			throw new DnsFormatException(222, "A required element is missing.");
		this.present = present;
	}

	public boolean isPresent() {
		return present;
	}

	public void writeTo(Asn1Buffer stream) throws DnsFormatException {
		stream.write(value, 0, value.length, tag);
	}

	/**
	 * Returns offset unchanged while the header is short. After the header, returns the content
	 * start until the content is in, so the caller resumes from the returned position and never
	 * rereads the header.
	 */
	public int decode(byte[] buffer, int offset) {
		if (complete)
			return offset;
		if (!headerRead) {
			// length: short form, 0x80 for indefinite, or 0x80 + count of the length bytes
			if (buffer.length - offset < 2)
				return offset;
			int length = buffer[offset + 1] & 0xFF;
			// 0x80 gives n = 0 (indefinite), below 0x80 the byte is the length itself. Example: 30
			// 82 01 00 gives n = 2 and headerLength 4.
			int n = (length > 0x80) ? length & 0x7F : 0;
			if (buffer.length - offset < 2 + n)
				return offset;
			tag = buffer[offset] & 0xFF;
			indefiniteLength = (length == 0x80);
			// An indefinite length counts as zero content here, so endContent looks for 00 00
			// right after the header unless a subclass overrides filterBytes.
			contentLength = (n > 0) ? ByteUtil.readInt(buffer, offset + 2, n) : (indefiniteLength ? 0 : length);
			headerLength = 2 + n;
			headerRead = true;
			offset += headerLength;
		}
		return filterBytes(buffer, offset);
	}

	/**
	 * Decodes the content from offset; here it is kept as it is.
	 */
	protected int filterBytes(byte[] buffer, int offset) {
		// Waits, returning offset, until all contentLength bytes have arrived.
		if (buffer.length - offset < contentLength)
			return offset;
		value = ByteUtil.subBytes(buffer, offset, contentLength);
		return endContent(buffer, offset + contentLength);
	}

	/**
	 * Ends the content at pos, past the two zero bytes that end an indefinite length.
	 */
	protected int endContent(byte[] buffer, int pos) {
		if (indefiniteLength) {
			// Too few bytes for the end marker: returns pos and stays incomplete.
			if (buffer.length - pos < 2)
				return pos;
			if (buffer[pos] != 0 || buffer[pos + 1] != 0)
				throw new DnsFormatException(222, "End of contents expected.");
			pos += 2;
		}
		complete = true;
		return pos;
	}

	/**
	 * Called by the enclosing element once this one is decoded: it is there.
	 */
	public void finishDecode() {
		present = true;
	}

	/**
	 * Unsigned, 0 to 255.
	 */
	protected int byteAt(byte[] buffer, int pos) {
		return buffer[pos] & 0xFF;
	}
}
