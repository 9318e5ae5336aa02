package RenleRen;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A hash algorithm, handed on to the JDK's MessageDigest. */
public class Digest
{
  MessageDigest md;
  /**
   * Null until transformFinalBlock runs.
   */
  byte[] hashValue; // set by transformFinalBlock

  /** @param algorithm a name such as MD5, SHA1 or SHA256 */
  Digest(String algorithm) throws CryptoException
  {
    // The regex turns "SHA1" into "SHA-1" and "sha256" into "SHA-256", and leaves "SHA-256" and
    // "MD5" as they are.
    try {
      // The JDK has no RIPEMD-160: that one name is taken from Bouncy Castle.
      if (algorithm.equalsIgnoreCase("RIPEMD160"))
        md = new org.bouncycastle.jcajce.provider.digest.RIPEMD160.Digest();
      else
        md = MessageDigest.getInstance(algorithm.toUpperCase().replaceFirst("^SHA-?(\\d)", "SHA-$1"));
    }
    catch (NoSuchAlgorithmException e) {
      throw new CryptoException("Hash algorithm " + algorithm + " is not supported.");
    }
  }

  /** The hash of data alone. */
  public byte[] digest(byte[] data)
  {
    // Also takes in any bytes already given to transformBlock, and resets the digest afterwards.
    return md.digest(data);
  }

  public void reset()
  {
    md.reset();
  }

  /** Hashes count bytes of input and copies them to output (if not null). */
  public int transformBlock(byte[] input, int offset, int count, byte[] output, int outputOffset)
  {
    md.update(input, offset, count);
    if (output != null)
      System.arraycopy(input, offset, output, outputOffset, count);
    return count;
  }

  /** Hashes the last input and finishes the hash. */
  public void transformFinalBlock(byte[] input, int offset, int count)
  {
    md.update(input, offset, count);
    // digest() also resets md, so the next block starts a new hash.
    hashValue = md.digest();
  }
}
