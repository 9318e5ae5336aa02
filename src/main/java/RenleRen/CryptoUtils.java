package RenleRen;

import java.security.SecureRandom;

class CryptoUtils
{
	/**
	 * One generator is shared by every caller of randomBytes.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	public static HashFunction getHash(String algorithm) throws CryptoException
	{
		return HashFunction.getInstance(algorithm);
	}

	public static byte[] digest(HashFunction hash) throws CryptoException
	{
		return hash.getHash();
	}

	public static byte[] randomBytes(int count)
	{
		byte[] bytes = new byte[count];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	/** HMAC of the data with the key, through the library's HMAC. */
	public static byte[] hmac(String algorithm, byte[] key, byte[] data) throws CryptoException
	{
		// A new Hmac per call, so no state carries over between calls.
		return new Hmac(algorithm, key).computeHash(data);
	}
}
