package RenleRen;

/**
 * The DER writer under the name Asn1Element uses.
 */
class Asn1Buffer extends DerBuffer {
	/**
	 * Only sets the tag, under the name Asn1Element code calls.
	 */
	public void wrapWithTag(int tag) {
		setTag(tag);
	}

	/**
	 * Same as write, under the name Asn1Element code calls.
	 */
	public void append(byte[] data) {
		write(data);
	}
}
