package RenleRen;

/**
 * The data of a packet, an OCTET STRING.
 */
class DataPart extends Asn1Item {
	public DataPart() {
		// 4 is the ASN.1 universal tag of OCTET STRING.
		tag = 4;
	}

	public void encode(PacketWriter w) {
		writeTo(w);
	}

	public int parse(byte[] buffer, int offset) {
		return decode(buffer, offset);
	}
}
