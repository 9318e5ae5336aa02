package RenleRen;

/**
 * A hash over the library's Digest; "MD5SHA1" is the MD5 and the SHA-1 of
 * the same data, one after the other, as SSL signs them.
 */
class HashFunction
{
	private Digest[] digests;

	private HashFunction(Digest[] digests)
	{
		this.digests = digests;
	}

	public static HashFunction getInstance(String algorithm) throws CryptoException
	{
		if (ByteUtil.equalsIgnoreCase(algorithm, "MD5SHA1"))
		{
			// MD5 comes first, so getHash returns the 16 MD5 bytes followed by the 20 SHA-1 bytes,
			// 36 in all.
			return new HashFunction(new Digest[] { DigestUtil.create("MD5"), DigestUtil.create("SHA1") });
		}
		return new HashFunction(new Digest[] { DigestUtil.create(algorithm) });
	}

	public void reset() throws CryptoException
	{
		for (Digest d : digests)
		{
			d.reset();
		}
	}

	public void update(byte[] input, int offset, int length, byte[] output, int outputOffset) throws CryptoException
	{
		for (Digest d : digests)
		{
			// Every digest gets the same input, and each writes to the same output buffer in turn.
			d.transformBlock(input, offset, length, output, outputOffset);
		}
	}

	public void updateFinal(byte[] input, int offset, int length) throws CryptoException
	{
		for (Digest d : digests)
		{
			d.transformFinalBlock(input, offset, length);
		}
	}

	/** The hash after updateFinal. */
	public byte[] getHash() throws CryptoException
	{
		// Starts empty, so a single digest yields exactly its own hash.
		byte[] result = SslConstants.EMPTY_BYTES;
		for (Digest d : digests)
		{
			result = SslUtil.concat(result, DigestUtil.getHash(d));
		}
		return result;
	}

	public byte[] digest(byte[] data) throws CryptoException
	{
		// Resets first, so data from earlier updates is not part of this hash.
		reset();
		updateFinal(data, 0, data.length);
		return getHash();
	}
}
