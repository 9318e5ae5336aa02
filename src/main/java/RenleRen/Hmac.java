package RenleRen;

/** HMAC over one of the digests HmacBase names (MD5, SHA1, SHA256 ...). */
public class Hmac extends HmacBase
{
  /** @param key null means an empty key */
  public Hmac(String algorithm, byte[] key) throws CryptoException
  {
    // The algorithm and the key go to HmacBase unchanged.
    super(algorithm, key);
  }
}
