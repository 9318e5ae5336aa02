package RenleRen;

/**
 * The DER writer under the name BaseEncoder uses.
 */
class PacketWriter extends Asn1Buffer {
	public void writeByte(int b) {
		// Only the low eight bits of b are written.
		write(new byte[] { (byte) b });
	}

	public byte[] toBytes() {
		return toByteArray();
	}
}
