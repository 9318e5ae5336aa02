package RenleRen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class HmacTest {
  static String mac(String algorithm, byte[] key, String data) throws Exception
  {
    // Hex comes out in lower case, as the expected vectors are written. getBytes() uses the
    // platform charset, which is harmless for these ASCII inputs.
    return HexFormat.of().formatHex(new Hmac(algorithm, key).computeHash(data.getBytes()));
  }

  static byte[] bytes(int n, int value)
  {
    byte[] b = new byte[n];
    Arrays.fill(b, (byte)value);
    return b;
  }

  @Test
  void rfc2202AndRfc4231Vectors() throws Exception
  {
    byte[] jefe = "Jefe".getBytes();
    String what = "what do ya want for nothing?";
    String large = "Test Using Larger Than Block-Size Key - Hash Key First";
    assertEquals("750c783e6ab0b503eaa86e310a5db738", mac("MD5", jefe, what));
    assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", mac("SHA1", jefe, what));
    assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", mac("SHA256", jefe, what));
    assertEquals("24cb4bd67d20fc1a5d2ed7732dcc39377f0a5668", mac("RIPEMD160", bytes(20, 0x0b), "Hi There"));
    // Keys of 80 and 131 bytes are longer than the 64-byte block of MD5, SHA-1 and SHA-256, so
    // HMAC hashes the key first.
    assertEquals("6b1ab7fe4bd7bf8f0b62e6ce61b9d0cd", mac("MD5", bytes(80, 0xaa), large));
    assertEquals("aa4ae5e15272d00e95705637ce8a3b55ed402112", mac("SHA1", bytes(80, 0xaa), large));
    assertEquals("60e431591ee0b67f0d8a26aacbf5b77f8e0bc6213728c5140546040f0ee37f54",
        mac("SHA256", bytes(131, 0xaa), large));

    Hmac hmac = new Hmac("SHA1", jefe);
    // Even 4 bytes fed counts as hashing begun, after which setKey must refuse.
    hmac.transformBlock(what.getBytes(), 0, 4);
    CryptoException e = assertThrows(CryptoException.class, () -> hmac.setKey(jefe));
    assertEquals("Cannot set key once hashing has begun.", e.getMessage());
  }
}
