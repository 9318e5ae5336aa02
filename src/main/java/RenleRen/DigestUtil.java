package RenleRen;

/** Creates digests and reads their results. */
class DigestUtil
{
  static Digest create(String algorithm) throws CryptoException
  {
    return new Digest(algorithm);
  }

  /** @return the hash size in bits */
  static int getHashSize(Digest digest)
  {
    // For example, SHA-1's 20 bytes give 160.
    return digest.md.getDigestLength() * 8;
  }

  /** @return the hash that the last transformFinalBlock finished */
  static byte[] getHash(Digest digest)
  {
    // Null before any transformFinalBlock.
    return digest.hashValue;
  }
}
