package RenleRen;

/**
 * The version of a packet, an INTEGER.
 */
class VersionPart extends DataPart {
	public VersionPart() {
		// Tag 2 is the ASN.1 universal tag for INTEGER.
		tag = 2;
	}
}
