package RenleRen;

/**
 * This abstract base class implements HMAC on top of a Digest:
 * the inner digest hashes the ipad and the message, the outer
 * digest hashes the opad and the inner result.
 *
 * <p>HMACs can be used as a Mac (Message Authentication Code) or
 * in any other setting where you need a cryptographically sound 
 * digest algorithm.
 */
abstract class HmacBase extends MacBase
{
  private boolean started = false;
  private Digest innerDigest = null;
  private Digest outerDigest = null;

  private String algorithm;

  private byte[] ipad;
  private byte[] opad;

  private byte[] buffer = null;
  private int bufferUsed = 0;

  private int blockSize = 64; // SHA1 Block Size
  
  /////////////////////////// public methods

  /*** Constructor.
   *
   * @param algorithm is the name of a supported digest algorithm.
   * @param key will be used for the key; null means an empty key. */
  protected HmacBase(String algorithm, byte[] key) throws CryptoException
  {
    // Order matters: setAlgorithm sizes ipad and opad, and initialize creates innerDigest, both of
    // which setKey uses.
    setAlgorithm(algorithm);
    initialize(algorithm);
    setKey(key);
  }

  /** Sets the block size for the given digest algorithm and
   * allocates the inner and outer key pad buffers.
   *
   * @param algorithm is a string name of the digest algorithm.
   * @throws CryptoException if the algorithm is not supported.
   */
  public void setAlgorithm(String algorithm) throws CryptoException
  {
    // Block size in bytes of each digest: 128 for SHA384 and SHA512, 64 for the rest; the pads are
    // this long.
    if (ByteUtil.equalsIgnoreCase(algorithm, "SHA1")) {
      blockSize = 64;
    }
    else if (ByteUtil.equalsIgnoreCase(algorithm, "SHA224")) {
      blockSize = 64;
    }
    else if (ByteUtil.equalsIgnoreCase(algorithm, "SHA256")) {
      blockSize = 64;
    }
    else if (ByteUtil.equalsIgnoreCase(algorithm, "SHA384")) {
      blockSize = 128;
    }
    else if (ByteUtil.equalsIgnoreCase(algorithm, "SHA512")) {
      blockSize = 128;
    }
    else if (ByteUtil.equalsIgnoreCase(algorithm, "MD5")) {
      blockSize = 64;
    }
    else if (ByteUtil.equalsIgnoreCase(algorithm, "RIPEMD160")) {
      blockSize = 64;
    }
    else {
      throw new CryptoException("Keyed hash algorithm "+
                                algorithm+
                                " is not supported.");
    }

    //
    // Create/Resize the inner and and outer key pad buffers.
    //
    ipad = new byte[blockSize];
    opad = new byte[blockSize];
  }
  
  /** Initializes the HMAC using the given digest algorithm.
   * Fresh inner and outer digests are created, the started state
   * is cleared and the output buffer is sized to the hash length.
   */
  public void initialize(String algorithm) throws CryptoException
  {
    this.algorithm = algorithm;
    innerDigest = createDigest(this.algorithm);
    outerDigest = createDigest(this.algorithm);
    started = false;
    // hashSize is in bits; SHA256 gives 256, so hashValue holds 32 bytes.
    hashSize = DigestUtil.getHashSize(outerDigest);
    hashValue = new byte[hashSize/8];
  }

  /*** Subclasses should override this to create the same 
   * type of Digest as the subclass of HMAC works with.
   *
   * @param algor is the name of the algorithm
   * @return a newly allocated Digest implementation.
   */
  protected Digest createDigest(String algor)
    throws CryptoException
  {
    return DigestUtil.create(algor);
  }

  /** Sets the key to use for the hash.  Keys longer than
   * the block size are hashed first.
   *
   * @param key is an array of bytes that will be used
   * as the key.
   * @throws CryptoException if hashing has already begun.
   */
  @Override
  public void setKey(byte[] key) throws CryptoException
  {
    if (started)
      throw new CryptoException("Cannot set key once hashing has begun.");

    // A key longer than the block is replaced by its digest; shorter keys are zero-padded below,
    // and a copy is kept so later changes to the caller's array have no effect.
    if (key == null) {
      this.key = new byte[0];
    }
    else if (key.length > blockSize) {
      this.key = innerDigest.digest(key);
    }
    else {
      this.key = key.clone();
    }

    // The pads are zeroed first, since a new key may be shorter than the previous one.
    for (int i = 0; i < blockSize; i++) {
      ipad[i] = opad[i] = (byte)0;
    }
    
    System.arraycopy(this.key, 0, ipad, 0, this.key.length);
    System.arraycopy(this.key, 0, opad, 0, this.key.length);

    // Every pad byte is XORed, including the zero padding, so a zero byte becomes 0x36 in ipad and
    // 0x5c in opad.
    for (int i = 0; i < blockSize; i++) {
      ipad[i] ^= 0x36;
      opad[i] ^= 0x5c;
    }
  }

  /*** Resets the hash to it's initial state.    A hash can be
   * used repeatedly, by simply resetting it when finished.
   */
  @Override
  public void reset() throws CryptoException
  {
    // The next update digests ipad again; doFinal leaves started set, so reset is needed between
    // messages and before setKey.
    started = false;
    bufferUsed = 0;
    innerDigest.reset();
    outerDigest.reset();
  }

  /////////////////////////// protected methods
  
  @Override
  protected void update(byte[] M, int offset, int len)
    throws CryptoException
  {
    // If this is the first call to update, digest the ipad.
    if (!started) {
      // The inner digest is reset and fed ipad only on the first update after construction or
      // reset; buffer is allocated here as well.
      innerDigest.reset();
      innerDigest.transformBlock(ipad, 0, blockSize, ipad, 0);
      buffer = new byte[blockSize];
      started = true;
    }

    // This isn't exactly efficient, but it works.
    int m = 0;
    // Input is gathered into whole blocks and only full blocks reach transformBlock; with a
    // 64-byte block, 100 bytes give one block transformed and 36 held for doFinal.
    while (m < len) {

      int count = Math.min(buffer.length - bufferUsed, len - m);
      System.arraycopy(M, offset + m,
                       buffer, bufferUsed,
                       count);

      bufferUsed += count;
      m += count;

      if (bufferUsed == buffer.length) {
        innerDigest.transformBlock(buffer, 0, buffer.length,
                             buffer, 0);
        bufferUsed = 0;
      }
    }
  }
  
  @Override
  protected byte[] doFinal() throws CryptoException
  {
    // Finish off the current block, if any.
    innerDigest.transformFinalBlock(buffer, 0, bufferUsed);
    bufferUsed = 0;

    // Get inner digest, and rehash in outer digest.
    byte[] innerHash = DigestUtil.getHash(innerDigest);

    // Rehash the outer digest.
    outerDigest.reset();
    // The outer hash covers opad followed by the inner hash.
    outerDigest.transformBlock(opad, 0, blockSize, opad, 0);
    outerDigest.transformFinalBlock(innerHash, 0, innerHash.length);

    // Get the final digest.
    System.arraycopy(DigestUtil.getHash(outerDigest), 0, hashValue, 0, hashSize/8);
    return hashValue;
  }
}
