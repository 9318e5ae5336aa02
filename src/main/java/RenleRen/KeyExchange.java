package RenleRen;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Diffie-Hellman key agreement over BigInteger. The server takes the 2048-bit
 * group 14 of RFC 3526; the client takes the group the server sent.
 */
class KeyExchange
{
	/**
	 * The 2048-bit MODP prime of RFC 3526 group 14, whose generator is 2.
	 */
	private static final BigInteger GROUP14_PRIME = new BigInteger(
			"FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD"
			+ "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
			+ "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F"
			+ "83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B"
			+ "E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA0510"
			+ "15728E5A8AACAA68FFFFFFFFFFFFFFFF", 16);

	private BigInteger prime;

	private BigInteger generator;

	private BigInteger privateKey;

	private BigInteger publicKey;

	private BigInteger peerPublicKey;

	/**
	 * Client and server start alike. The client sets the server's prime and generator and then
	 * calls generateKeys.
	 */
	public static KeyExchange forClient()
	{
		return new KeyExchange();
	}

	public static KeyExchange forServer()
	{
		return new KeyExchange();
	}

	/** Takes the server's group and makes its keys. No suite of CipherSuite is exportable, so one group serves. */
	public void init(boolean exportable)
	{
		// exportable is not read.
		prime = GROUP14_PRIME;
		generator = BigInteger.valueOf(2);
		generateKeys();
	}

	public void setPrime(byte[] bytes)
	{
		prime = new BigInteger(1, bytes);
	}

	public void setGenerator(byte[] bytes)
	{
		generator = new BigInteger(1, bytes);
	}

	public void setPeerPublicKey(byte[] bytes)
	{
		peerPublicKey = new BigInteger(1, bytes);
	}

	public byte[] getPrime()
	{
		// Gives the prime as toByteArray does, with a leading zero byte when the top bit is set:
		// 257 bytes for group 14.
		return prime.toByteArray();
	}

	public byte[] getGenerator()
	{
		return ConnectionState.trimLeadingZero(generator.toByteArray());
	}

	/** The public key in as many bytes as the prime. */
	public byte[] getPublicKey()
	{
		// For group 14, 2048 bits gives 256 bytes, with leading zeros restored when the key is
		// shorter.
		return toLength(publicKey, (prime.bitLength() + 7) / 8);
	}

	public int getStrength()
	{
		return prime.bitLength();
	}

	public void generateKeys()
	{
		// The private exponent has one bit fewer than the prime, 2047 for group 14, so it is
		// always below the prime.
		privateKey = new BigInteger(prime.bitLength() - 1, new SecureRandom());
		publicKey = generator.modPow(privateKey, prime);
	}

	public byte[] computeSecret()
	{
		// The secret has toByteArray's length, which varies with leading zeros and a sign byte.
		return peerPublicKey.modPow(privateKey, prime).toByteArray();
	}

	private static byte[] toLength(BigInteger value, int length)
	{
		byte[] bytes = ConnectionState.trimLeadingZero(value.toByteArray());
		byte[] result = new byte[length];
		// Right-aligns the value in the zero-filled array. A value longer than length throws.
		System.arraycopy(bytes, 0, result, length - bytes.length, bytes.length);
		return result;
	}
}
