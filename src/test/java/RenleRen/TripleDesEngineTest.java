package RenleRen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class TripleDesEngineTest {
	static byte[] hex(String s) {
		return HexFormat.of().parseHex(s);
	}

	@Test
	void matchesJdkDesedeAndDesVector() throws Exception {
		byte[] iv = hex("1234567890abcdef");
		byte[] text = "Now is the time for all good men to".getBytes();
		// A 16-byte key (K1 K2) and a 24-byte key (K1 K2 K3).
		for (String k : new String[] { "0123456789abcdef23456789abcdef01",
				"0123456789abcdef23456789abcdef01456789abcdef0123" }) {
			TripleDesEngine des = new TripleDesEngine();
			des.setCipherMode(SymmetricCipher.MODE_CBC);
			// With 8-byte blocks, PKCS7 padding matches the JDK's PKCS5Padding.
			des.setPaddingMode(SymmetricCipher.PADDING_PKCS7);
			des.setKey(hex(k));
			byte[] ct = des.createEncryptor(hex(k), iv).transformFinalBlock(text, 0, text.length);
			Cipher jdk = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			// DESede needs 24 bytes. The first 48 hex digits of k + k give K1 K2 K1 for the short
			// key and the key itself for the long one.
			jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex((k + k).substring(0, 48)), "DESede"),
					new IvParameterSpec(iv));
			assertArrayEquals(jdk.doFinal(text), ct);
			assertArrayEquals(text, des.createDecryptor(hex(k), iv).transformFinalBlock(ct, 0, ct.length));
		}
		// FIPS 81 / 46 single DES: "Now is t" under 0123456789abcdef
		byte[] block = new byte[8];
		new KeyedCipherTransform(hex("0123456789abcdef"), new byte[8], 0, 8)
				.transformBlock(hex("4e6f772069732074"), 0, 8, block, 0);
		assertArrayEquals(hex("3fa40e8a984d4815"), block);

		String refused = "Specified key is not a valid size for this algorithm.";
		assertEquals(refused, assertThrows(CryptoException.class, () -> new TripleDesEngine().setKey(new byte[20])).getMessage());
		// An 8-byte single-DES key is refused as well, not only the odd 20 bytes.
		assertEquals(refused, assertThrows(CryptoException.class, () -> new TripleDesEngine().createEncryptor(new byte[8], iv)).getMessage());
		assertEquals(refused, assertThrows(CryptoException.class, () -> new TripleDesEngine().createDecryptor(new byte[20], iv)).getMessage());
	}
}
