package RenleRen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class Asn1Test {
	static byte[] hex(String s) {
		// Spaces only group the hex digits for reading.
		return HexFormat.of().parseHex(s.replace(" ", ""));
	}

	@Test
	void rdnSequence() {
		RdnSequence s = new RdnSequence();
		s.add(new RelativeDn("2.5.4.3", "Test Name"));
		s.add(new RelativeDn("2.5.4.10", "Renle Ren"));
		s.add(new RelativeDn("2.5.4.6", "US"));
		AsnStream os = new AsnStream();
		s.encode(os);
		// read back by `openssl asn1parse -inform DER` as CN=Test Name, O=Renle Ren, C=US
		byte[] der = hex("3035 3112 3010 0603550403 0c09 54657374204e616d65 3112 3010 060355040a"
				+ " 0c09 52656e6c652052656e 310b 3009 0603550406 0c02 5553");
		// 0x35 = 53 content bytes: two SETs of 2 + 0x12 = 20 bytes and one of 2 + 0x0b = 13. Each
		// SET holds one SEQUENCE of an OID (06 03) and a UTF8String (0c).
		assertArrayEquals(der, os.toByteArray());

		RdnSequence d = new RdnSequence();
		d.decode(new AsnStream(der));
		assertEquals(3, d.entries.size());
		RelativeDn o = (RelativeDn) d.entries.get(1);
		assertEquals("2.5.4.10", o.type);
		assertEquals("Renle Ren", o.value);
		assertEquals("US", ((RelativeDn) d.entries.get(2)).value);
		// Cutting 3 bytes leaves lengths that claim more content than is left.
		byte[] cut = Arrays.copyOf(der, der.length - 3);
		assertEquals(222, assertThrows(ErrorUtils.class, () -> new RdnSequence().decode(new AsnStream(cut))).getCode());

		// An entry that is not a RelativeDn can't be encoded.
		s.entries.add("CN=x");
		assertEquals(222, assertThrows(ErrorUtils.class, () -> s.encode(new AsnStream())).getCode());
	}

	@Test
	void attributeValueSet() {
		AttributeValueSet set = new AttributeValueSet();
		for (String v : new String[] { "a", "bc" }) {
			AsnElement e = set.createElement();
			e.value = ByteUtil.toBytes(v);
			set.elements.add(e);
		}
		DerBuffer os = new DerBuffer();
		set.encode(os);
		// This is a SET of 7 content bytes: UTF8String "a" (3 bytes) and "bc" (4 bytes), in the
		// order added.
		assertArrayEquals(hex("3107 0c0161 0c026263"), os.toByteArray());

		// A bare Asn1Item among the elements makes encode fail.
		set.elements.add(new Asn1Item());
		assertEquals(222, assertThrows(DnsFormatException.class, () -> set.encode(new DerBuffer())).getCode());
	}

	static FilterStream decoded(byte[] b) {
		FilterStream f = new FilterStream();
		// decode returns the offset after the element, which here is the whole buffer.
		assertEquals(b.length, f.decode(b, 0));
		assertTrue(f.complete);
		return f;
	}

	@Test
	void filterStream() {
		byte[] with = hex("3007 020105 0402abcd");
		byte[] without = hex("3003 020105");
		FilterStream f = decoded(with);
		assertArrayEquals(hex("abcd"), f.filter.value);
		assertFalse(decoded(without).filter.isPresent());
		// 0x80 is the indefinite length form, ended by the 00 00 end-of-contents bytes. The filter
		// is found either way.
		assertTrue(decoded(hex("3080 020105 0402abcd 0000")).filter.isPresent());
		assertFalse(decoded(hex("3080 020105 0000")).filter.isPresent());

		byte[] indefinite = hex("3080 020105 0402abcd 0000");
		FilterStream p = new FilterStream();
		// The first 7 bytes end inside the OCTET STRING, so decode stops incomplete and returns
		// where to resume with the full buffer.
		int pos = p.decode(Arrays.copyOf(indefinite, 7), 0);
		assertFalse(p.complete);
		assertEquals(indefinite.length, p.decode(indefinite, pos));
		assertTrue(p.complete);
		assertArrayEquals(hex("abcd"), p.filter.value);

		// Definite-length input is written back byte for byte.
		for (byte[] b : new byte[][] { with, without }) {
			Asn1Buffer out = new Asn1Buffer();
			decoded(b).writeTo(out);
			assertArrayEquals(b, out.toByteArray());
		}
	}

	@Test
	void packetEncoder() {
		PacketEncoder p = new PacketEncoder();
		p.versionPart.value = new byte[] { 1 };
		// 0x00c8 = 200, the data length.
		p.lengthPart.value = hex("00c8");
		p.dataPart.value = new byte[200];
		Arrays.fill(p.dataPart.value, (byte) 7);
		PacketWriter w = new PacketWriter();
		p.encode(w);
		byte[] b = w.toBytes();
		// INTEGER 1, INTEGER 200, OCTET STRING of 200 (long form length), type code
		assertArrayEquals(hex("020101 020200c8 0481c8"), Arrays.copyOf(b, 10));
		// 211 = 3 + 4 + 3 header bytes + 200 data + the type code at index 210. 200 exceeds 127,
		// so the length takes the long form 81 c8.
		assertEquals(211, b.length);
		assertEquals(0x30, b[210]);

		PacketEncoder q = new PacketEncoder();
		// parse returns the offset after the packet.
		assertEquals(b.length, q.parse(b, 0));
		assertTrue(q.complete);
		assertArrayEquals(p.versionPart.value, q.versionPart.value);
		assertArrayEquals(p.lengthPart.value, q.lengthPart.value);
		assertArrayEquals(p.dataPart.value, q.dataPart.value);
	}
}
