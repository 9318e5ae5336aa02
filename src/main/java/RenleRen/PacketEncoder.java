/*
 * Encodes a packet as its version, length and data parts followed by the type byte 0x30, built in
 * a scratch writer and copied out as one block. findEnd parses the same parts in order, stopping
 * at the first incomplete part and returning the offset reached.
 */
package RenleRen;

class PacketEncoder extends BaseEncoder {
	VersionPart versionPart = new VersionPart();
	LengthPart lengthPart = new LengthPart();
	DataPart dataPart = new DataPart();

	public PacketEncoder() {
		typeCode = 0x30;
	}
	
	@Override
	public void encode(PacketWriter w) throws ProtocolException {
		PacketWriter body = new PacketWriter();
		
		versionPart.encode(body);
		lengthPart.encode(body);
		dataPart.encode(body);
		body.writeByte(typeCode);
		
		w.write(body.toBytes());
	}
	
	@Override
	protected int findEnd(byte[] buffer, int offset) {
		offset = versionPart.parse(buffer, offset);
		if (!versionPart.complete)
			return offset;
		offset = lengthPart.parse(buffer, offset);
		if (!lengthPart.complete)
			return offset;
		offset = dataPart.parse(buffer, offset);
		if (!dataPart.complete)
			return offset;
		offset = parseRemainder(buffer, offset);
		return offset;
	}
}
