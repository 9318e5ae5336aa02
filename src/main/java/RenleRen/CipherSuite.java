package RenleRen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cipher suites the library's ciphers give: 3DES and DES in CBC mode with
 * RSA or ephemeral Diffie-Hellman key exchange. An instance is one direction
 * of a connection: it holds that direction's keys, IV and MAC secret.
 */
class CipherSuite
{
	/**
	 * SSL 3.0 MAC pads: 48 bytes for MD5, 40 for SHA-1.
	 */
	public static final byte[] MD5_PAD1 = pad(0x36, 48);

	public static final byte[] MD5_PAD2 = pad(0x5C, 48);

	public static final byte[] SHA_PAD1 = pad(0x36, 40);

	public static final byte[] SHA_PAD2 = pad(0x5C, 40);

	// Key exchange types
	public static final int KEY_EXCHANGE_RSA = 1;

	public static final int KEY_EXCHANGE_DHE_RSA = 6;

	/**
	 * The ids are the registered TLS values. This order is the order parseIds returns, and so the
	 * order select tries the enabled suites.
	 */
	private static final CipherSuite[] SUITES = {
			new CipherSuite(0x000A, "TLS_RSA_WITH_3DES_EDE_CBC_SHA", KEY_EXCHANGE_RSA, 24, "SHA1"),
			new CipherSuite(0x0016, "TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA", KEY_EXCHANGE_DHE_RSA, 24, "SHA1"),
			new CipherSuite(0x0009, "TLS_RSA_WITH_DES_CBC_SHA", KEY_EXCHANGE_RSA, 8, "SHA1"),
			new CipherSuite(0x0015, "TLS_DHE_RSA_WITH_DES_CBC_SHA", KEY_EXCHANGE_DHE_RSA, 8, "SHA1") };

	private final int id;

	private final String name;

	private final int keyExchange;

	private final int keyLength;

	private final String hashName;

	private byte[] macSecret = null;

	private byte[] key = null;

	private byte[] iv = null;

	private CryptoTransform encryptor = null;

	private CryptoTransform decryptor = null;

	/**
	 * keyLength is in bytes: 24 for three-key 3DES, 8 for DES.
	 */
	private CipherSuite(int id, String name, int keyExchange, int keyLength, String hashName)
	{
		this.id = id;
		this.name = name;
		this.keyExchange = keyExchange;
		this.keyLength = keyLength;
		this.hashName = hashName;
	}

	private static byte[] pad(int value, int length)
	{
		byte[] bytes = new byte[length];
		Arrays.fill(bytes, (byte)value);
		return bytes;
	}

	public static CipherSuite forId(int id)
	{
		for (CipherSuite suite : SUITES)
		{
			if (suite.id == id)
			{
				// A fresh copy each time, since an instance holds one direction's keys and
				// transforms; the table entries stay keyless.
				return suite.copy();
			}
		}
		return null;
	}

	/** The ids of a comma separated list of suite names; "*" is every suite. Names not known are left out. */
	public static int[] parseIds(String suites)
	{
		List<Integer> ids = new ArrayList<Integer>();
		for (CipherSuite suite : SUITES)
		{
			// The list is upper-cased, so names match in any case. The result follows SUITES
			// order, not the list's.
			if (suites.trim().equals("*") || Arrays.asList(StringUtils.split(suites.toUpperCase(), false, ',', true)).contains(suite.name))
			{
				ids.add(suite.id);
			}
		}
		int[] result = new int[ids.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = ids.get(i);
		}
		return result;
	}

	/**
	 * The first of the peer's suites that is enabled and that the certificate can
	 * serve, or null.
	 */
	public static CipherSuite select(int[] peerIds, PeerCertificate certificate, String enabled, boolean requireClientAuth)
	{
		// The peer's order wins: the first peer id with a usable enabled suite is chosen.
		int[] enabledIds = parseIds(enabled);
		for (int peerId : peerIds)
		{
			for (int id : enabledIds)
			{
				CipherSuite suite = forId(id);
				// Only the low 16 bits of the peer's id are compared. isAnonymous is always false
				// here, so a certificate is required.
				if (id == (peerId & 0xFFFF) && (suite.isAnonymous() ? !requireClientAuth : certificate != null))
				{
					return suite;
				}
			}
		}
		return null;
	}

	public CipherSuite copy()
	{
		// The copy carries no keys, MAC secret or transforms.
		return new CipherSuite(id, name, keyExchange, keyLength, hashName);
	}

	public int getId()
	{
		return id;
	}

	public String toString()
	{
		return name;
	}

	public int keyExchangeType()
	{
		return keyExchange;
	}

	public String getKeyExchangeName()
	{
		return (keyExchange == KEY_EXCHANGE_RSA) ? "RSA" : "DHE_RSA";
	}

	public boolean isAnonymous()
	{
		return false;
	}

	public boolean usesRsaSignature()
	{
		return true;
	}

	public boolean isExportable()
	{
		return false;
	}

	public int keyLength()
	{
		return keyLength;
	}

	public int exportKeyLength()
	{
		return keyLength;
	}

	public int blockSize()
	{
		return 8;
	}

	public String getCipherName()
	{
		return (keyLength == 24) ? "3DES" : "DES";
	}

	public String getHashName()
	{
		return hashName;
	}

	/**
	 * MD5 gives 16 bytes, SHA-1 20.
	 */
	public int macLength()
	{
		return hashName.equals("MD5") ? 16 : 20;
	}

	public byte[] getPad1()
	{
		return hashName.equals("MD5") ? MD5_PAD1 : SHA_PAD1;
	}

	public byte[] getPad2()
	{
		return hashName.equals("MD5") ? MD5_PAD2 : SHA_PAD2;
	}

	public void setMacSecret(byte[] secret)
	{
		macSecret = secret;
	}

	public byte[] getMacSecret()
	{
		return macSecret;
	}

	/** TLS record MAC: the HMAC of the data with the MAC secret. */
	public byte[] computeMac(byte[] data) throws CryptoException
	{
		return CryptoUtils.hmac(hashName, macSecret, data);
	}

	public void setKey(byte[] key, byte[] iv)
	{
		this.key = key;
		this.iv = iv;
	}

	/**
	 * Creates the encryptor or decryptor of the key: 3DES, or DES as 3DES with the
	 * key three times. It chains on from record to record, as TLS 1.0 does.
	 */
	private CryptoTransform createTransform(boolean encrypt) throws CryptoException
	{
		// EDE with the same key three times reduces to single DES, because the decrypt step undoes
		// the first encrypt.
		byte[] k = (keyLength == 8) ? SslUtil.concat(key, key, key) : key;
		TripleDesEngine engine = new TripleDesEngine();
		engine.setKey(k);
		// No padding: the data must already be whole 8 byte blocks.
		engine.setPaddingMode(SymmetricCipher.PADDING_NONE);
		// key and iv come from setKey, which must be called first. The transform is made once and
		// kept, so a later setKey does not change it.
		return encrypt ? engine.createEncryptor(k, iv) : engine.createDecryptor(k, iv);
	}

	/** Encrypts whole blocks in CBC mode. */
	public byte[] encrypt(byte[] data) throws CryptoException
	{
		if (encryptor == null)
		{
			encryptor = createTransform(true);
		}
		// data must be a whole number of blocks, or transformBlock throws.
		byte[] result = new byte[data.length];
		encryptor.transformBlock(data, 0, data.length, result, 0);
		return result;
	}

	public byte[] decrypt(byte[] data) throws CryptoException
	{
		// Empty or partial-block records are reported as a bad record MAC.
		if (data.length == 0 || data.length % 8 != 0)
		{
			throw new ErrorUtils(SslEngine.ERR_BAD_RECORD_MAC, "Encrypted record is not a whole number of blocks");
		}
		if (decryptor == null)
		{
			decryptor = createTransform(false);
		}
		byte[] result = new byte[data.length];
		decryptor.transformBlock(data, 0, data.length, result, 0);
		return result;
	}
}
