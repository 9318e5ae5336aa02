package RenleRen;

/** A Message Authentication Code: a keyed hash over the data given to it. */
public abstract class MacBase
{
  protected byte[] key;
  protected int hashSize; // in bits
  protected byte[] hashValue;

  public abstract void setKey(byte[] key) throws CryptoException;

  public abstract void reset() throws CryptoException;

  protected abstract void update(byte[] M, int offset, int len)
    throws CryptoException;

  protected abstract byte[] doFinal() throws CryptoException;

  /** Hashes part of a message; the rest follows in computeHash. */
  public void transformBlock(byte[] data, int offset, int len)
    throws CryptoException
  {
    update(data, offset, len);
  }

  /** Hashes data after what transformBlock was given, and resets for the next message.
   * @return the MAC */
  public byte[] computeHash(byte[] data) throws CryptoException
  {
    update(data, 0, data.length);
    // A copy, so later resets or hashes cannot change the MAC returned.
    byte[] mac = (byte[])doFinal().clone();
    // Leaves the object ready for the next message under the same key.
    reset();
    return mac;
  }
}
