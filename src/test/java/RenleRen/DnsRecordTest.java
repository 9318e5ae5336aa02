package RenleRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class DnsRecordTest {
	private final ByteArrayOutputStream msg = new ByteArrayOutputStream();

	private void put(int... bytes) {
		for (int b : bytes)
			msg.write(b);
	}

	private void label(String s) {
		msg.write(s.length());
		msg.writeBytes(s.getBytes(StandardCharsets.US_ASCII));
	}

	/** Writes an answer owned by the question's name (a pointer to offset 12); @return its rdata offset. */
	private int answer(int type, int length) {
		// The record starts with pointer C0 0C to the question name at offset 12, then type, class
		// 1 (IN), TTL 0x0E10 = 3600 and the rdata length. Only the length's low byte is written,
		// so lengths must stay below 256.
		put(0xC0, 12, 0, type, 0, 1, 0, 0, 0x0E, 0x10, 0, length);
		return msg.size();
	}

	private void check(int offset, int type, String typeName, String... fields) {
		byte[] bytes = msg.toByteArray();
		// The rdata length is read back from the two bytes before the rdata.
		DnsRecord r = new DnsRecord(bytes, offset, ByteUtil.readInt(bytes, offset - 2, 2), "example.com", 1, type);
		assertEquals(typeName, r.getTypeName());
		assertEquals(fields.length, r.getFieldCount());
		for (int i = 0; i < fields.length; i++) {
			r.setFieldIndex(i);
			assertEquals(fields[i], r.getFieldName() + "=" + r.getFieldText());
		}
		// Names are looked up backwards and in lower case, so lookup by name rests neither on the
		// current field index nor on case.
		for (int i = fields.length - 1; i >= 0; i--) {
			String[] f = fields[i].split("=", 2);
			assertEquals(f[1], new String(r.getFieldByName(f[0].toLowerCase()), StandardCharsets.UTF_8));
		}
	}

	@Test
	void fieldsOfAnswerRecords() {
		// The header holds ID 0x1234, flags 0x8180, one question, 12 answers and no authority or
		// additional records.
		put(0x12, 0x34, 0x81, 0x80, 0, 1, 0, 12, 0, 0, 0, 0);
		label("example");
		label("com");
		// The root label ends the name, then come type A and class IN of the question.
		put(0, 0, 1, 0, 1);
		int a = answer(1, 4);
		put(192, 0, 2, 1);
		int ns = answer(2, 6);
		label("ns1");
		put(0xC0, 12);
		int cname = answer(5, 6);
		label("www");
		put(0xC0, ns); // a pointer to a name that ends in a pointer
		// 39 = "ns1" and a pointer (6) + "hostmaster" and a pointer (13) + five 4-byte numbers
		// (20).
		int soa = answer(6, 39);
		label("ns1");
		put(0xC0, 12);
		label("hostmaster");
		put(0xC0, 12);
		// Serial 0xB2D05E00 = 3000000000 is above 2^31, so it must be read unsigned. Then come
		// 0x1C20 = 7200, 0x0E10 = 3600, 0x00127500 = 1209600 and 0x012C = 300.
		put(0xB2, 0xD0, 0x5E, 0x00, 0, 0, 0x1C, 0x20, 0, 0, 0x0E, 0x10, 0, 0x12, 0x75, 0, 0, 0, 1, 0x2C);
		int mx = answer(15, 9);
		put(0, 10);
		label("mail");
		put(0xC0, 12);
		int txt = answer(16, 12);
		label("hello world");
		int aaaa = answer(28, 16);
		// The groups 2001:db8:0:0:1:0:0:1 hold two runs of two zero groups, and only the first is
		// shortened to "::".
		put(0x20, 0x01, 0x0D, 0xB8, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1);
		int srv = answer(33, 12);
		// Port 0x13C4 = 5060.
		put(0, 1, 0, 5, 0x13, 0xC4);
		label("sip");
		put(0xC0, 12);
		int wks = answer(11, 7);
		// Protocol 6 is followed by the bitmap from port 0, where 0x40 in the second byte is port
		// 9.
		put(192, 0, 2, 1, 6, 0x00, 0x40);
		// 43 = 4 + "U" (2) + "E2U+sip" (8) + the 27-character regexp (28) + a root replacement
		// (1), which shows as an empty name.
		int naptr = answer(35, 43);
		put(0, 100, 0, 10);
		label("U");
		label("E2U+sip");
		label("!^.*$!sip:info@example.com!");
		put(0);
		int a6 = answer(38, 15);
		// With a 64-bit prefix the suffix holds 128 - 64 = 64 bits (8 bytes), so 15 = 1 + 8 +
		// "pfx" (4) + pointer (2).
		put(64, 0, 0, 0, 0, 0, 0, 0, 1);
		label("pfx");
		put(0xC0, 12);
		int hinfo = answer(13, 15);
		label("INTEL-386");
		label("UNIX");

		check(a, 1, "A", "ADDRESS=192.0.2.1");
		check(ns, 2, "NS", "DNAME=ns1.example.com");
		check(cname, 5, "CNAME", "CNAME=www.ns1.example.com");
		check(soa, 6, "SOA", "MNAME=ns1.example.com", "RNAME=hostmaster.example.com", "SERIAL=3000000000",
				"REFRESH=7200", "RETRY=3600", "EXPIRE=1209600", "MINIMUM=300");
		check(mx, 15, "MX", "PREFERENCE=10", "EXCHANGE=mail.example.com");
		check(txt, 16, "TXT", "TXT=hello world");
		check(aaaa, 28, "AAAA", "ADDRESS=2001:db8::1:0:0:1");
		check(srv, 33, "SRV", "PRIORITY=1", "WEIGHT=5", "PORT=5060", "TARGET=sip.example.com");
		check(hinfo, 13, "HINFO", "CPU=INTEL-386", "OS=UNIX");
		check(wks, 11, "WKS", "ADDRESS=192.0.2.1", "PROTOCOL=6", "SERVICEMAP=9");
		check(naptr, 35, "NAPTR", "ORDER=100", "PRIORITY=10", "FLAGS=U", "SERVICES=E2U+sip",
				"REGEXP=!^.*$!sip:info@example.com!", "REPLACEMENT=");
		check(a6, 38, "A6", "PREFIX_LEN=64", "ADDRESS_SUFFIX=1", "PREFIX_NAME=pfx.example.com");

		DnsRecord r = new DnsRecord(msg.toByteArray(), soa, 39, "example.com", 1, 6);
		assertEquals(221, assertThrows(DnsFormatException.class, () -> r.getFieldByName("PORT")).getCode());
		// SOA has 7 fields, so only indexes 0 to 6 are valid.
		assertEquals(221, assertThrows(DnsFormatException.class, () -> r.setFieldIndex(7)).getCode());
		assertEquals(221, assertThrows(DnsFormatException.class, () -> r.setFieldIndex(-1)).getCode());
		// No field name is found for type 99.
		DnsRecord unknown = new DnsRecord(msg.toByteArray(), soa, 39, "example.com", 1, 99);
		assertEquals(221, assertThrows(DnsFormatException.class, () -> unknown.getFieldByName("TXT")).getCode());
	}
}
