package RenleRen;

/**
 * The length of a packet, an INTEGER.
 */
class LengthPart extends DataPart {
	public LengthPart() {
		// 2 is the ASN.1 tag of INTEGER.
		tag = 2;
	}
}
