package RenleRen;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import javax.crypto.Cipher;

/**
 * The security parameters of one side of a connection: version, randoms,
 * secrets, certificates and the cipher of each direction. Derives the keys
 * with the TLS 1.0 PRF or the SSL 3.0 hashes, and does the RSA work of the
 * key exchange.
 */
class ConnectionState
{
	public boolean serverMode = false;

	/**
	 * 769 is TLS 1.0, 768 is SSL 3.0 and 771 is TLS 1.2, as the version checks below read them.
	 */
	public short version = 769;

	public short clientVersion = 769;

	public byte[] clientRandom = null;

	public byte[] serverRandom = null;

	public byte[] sessionId = null;

	public byte[] masterSecret = null;

	public PeerCertificate localCertificate = null;

	public PeerCertificate peerCertificate = null;

	public RecordCipher readCipher = new RecordCipher();

	public RecordCipher writeCipher = new RecordCipher();

	public boolean certificateRequested = false;

	public KeyExchange keyExchange = null;

	private KeyParams tempRsaKey = null;

	public boolean isReadEncrypted()
	{
		return readCipher.isActive();
	}

	public boolean isWriteEncrypted()
	{
		return writeCipher.isActive();
	}

	public boolean isSsl3()
	{
		return version == 768;
	}

	public boolean isTls()
	{
		// True for TLS 1.0 and every later version, TLS 1.2 included.
		return version >= 769;
	}

	public boolean isTls12()
	{
		return version >= 771;
	}

	/** Takes the negotiated parameters of the new state. */
	public void update(ConnectionState state)
	{
		// Only the negotiated values are taken; serverMode, the certificates of this side, both
		// ciphers, tempRsaKey and certificateRequested stay as they are.
		version = state.version;
		clientVersion = state.clientVersion;
		clientRandom = state.clientRandom;
		serverRandom = state.serverRandom;
		sessionId = state.sessionId;
		masterSecret = state.masterSecret;
		peerCertificate = state.peerCertificate;
		keyExchange = state.keyExchange;
	}

	public Section createSession()
	{
		return new Section(sessionId, masterSecret);
	}

	/** The label (TLS) or sender (SSL 3.0) of the Finished message that this side sends, or else the peer's. */
	public byte[] getFinishedLabel(boolean sending)
	{
		// True when the message is the client's. For example, a server checking the peer's
		// Finished (sending false, serverMode true) gets the client label.
		boolean client = (sending != serverMode);
		if (isSsl3())
		{
			return client ? SslUtil.SSL3_CLIENT_SENDER : SslUtil.SSL3_SERVER_SENDER;
		}
		return client ? SslUtil.CLIENT_FINISHED_LABEL : SslUtil.SERVER_FINISHED_LABEL;
	}

	/**
	 * TLS 1.0: PRF(secret, label + seed), the XOR of P_MD5 and P_SHA1 over the two
	 * halves of the secret. SSL 3.0: MD5(secret + SHA1("A" + secret + seed)) +
	 * MD5(secret + SHA1("BB" + secret + seed)) + ...; the label is not used.
	 */
	public byte[] prf(byte[] secret, byte[] label, byte[] seed, int length) throws CryptoException
	{
		byte[] result = new byte[length];
		if (isSsl3())
		{
			RecordBuffer out = new RecordBuffer(length + 16);
			HashFunction md5 = HashFunction.getInstance("MD5");
			HashFunction sha = HashFunction.getInstance("SHA1");
			// Round i uses i copies of the letter 'A' + i - 1 and adds 16 MD5 bytes. For length 48
			// that is three rounds: A, BB, CCC. The extra 16 of capacity holds the overshoot of
			// the last round.
			for (int i = 1; out.size() < length; i++)
			{
				byte[] salt = new byte[i];
				Arrays.fill(salt, (byte)('A' + i - 1));
				out.writeBytes(md5.digest(SslUtil.concat(secret, sha.digest(SslUtil.concat(salt, secret, seed)))));
			}
			System.arraycopy(out.getBuffer(), 0, result, 0, length);
			return result;
		}
		byte[] labelSeed = SslUtil.concat(label, seed);
		// Half rounds up, so an odd-length secret shares its middle byte. With 47 bytes, MD5 gets
		// bytes 0..23 and SHA1 gets bytes 23..46.
		int half = (secret.length + 1) / 2;
		byte[] md5 = pHash("MD5", ByteUtil.subBytes(secret, 0, half), labelSeed, length);
		byte[] sha = pHash("SHA1", ByteUtil.subBytes(secret, secret.length - half, half), labelSeed, length);
		for (int i = 0; i < length; i++)
		{
			result[i] = (byte)(md5[i] ^ sha[i]);
		}
		return result;
	}

	/**
	 * P_hash: A(0) is the seed, A(i) = HMAC(A(i-1)), and each round appends HMAC(A(i) + seed). The
	 * result may run up to one round past length; callers read only the first length bytes.
	 */
	private static byte[] pHash(String algorithm, byte[] secret, byte[] seed, int length) throws CryptoException
	{
		RecordBuffer out = new RecordBuffer(length + 20);
		byte[] a = seed;
		while (out.size() < length)
		{
			a = CryptoUtils.hmac(algorithm, secret, a);
			out.writeBytes(CryptoUtils.hmac(algorithm, secret, SslUtil.concat(a, seed)));
		}
		return out.getBuffer();
	}

	/** The master secret from the pre-master secret; the seed holds the label where TLS has one. */
	public byte[] deriveSecret(byte[] secret, byte[] seed, int length) throws CryptoException
	{
		// The label is empty, so for TLS the seed must already begin with the label bytes; SSL 3.0
		// ignores it either way.
		return prf(secret, SslConstants.EMPTY_BYTES, seed, length);
	}

	/**
	 * In server mode the client's keys protect what is read and the server's what is written; in
	 * client mode it is the other way round.
	 */
	public void setMacKeys(byte[] clientKey, byte[] serverKey)
	{
		(serverMode ? readCipher : writeCipher).suite.setMacSecret(clientKey);
		(serverMode ? writeCipher : readCipher).suite.setMacSecret(serverKey);
	}

	public void setClientKey(byte[] key, byte[] iv)
	{
		(serverMode ? readCipher : writeCipher).suite.setKey(key, iv);
	}

	public void setServerKey(byte[] key, byte[] iv)
	{
		(serverMode ? writeCipher : readCipher).suite.setKey(key, iv);
	}

	public void setTempRsaKey(KeyParams params)
	{
		tempRsaKey = params;
	}

	/** Export suites send a temporary RSA key of 512 bits when the certificate's is longer. */
	public boolean needsEphemeralRsa()
	{
		// Needs localCertificate set. A key that is not RSA counts as 0 bits and so never needs a
		// temporary key.
		return readCipher.suite.isExportable() && rsaBits(localCertificate.getPublicKey()) > 512;
	}

	public static KeyParams generateRsaParams() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(512);
		KeyPair pair = generator.generateKeyPair();
		RSAPublicKey key = (RSAPublicKey)pair.getPublic();
		KeyParams params = new KeyParams();
		// toByteArray may add a leading zero sign byte; readers use new BigInteger(1, ...), so the
		// value reads the same either way.
		params.modulus = key.getModulus().toByteArray();
		params.exponent = key.getPublicExponent().toByteArray();
		params.privateKey = pair.getPrivate();
		return params;
	}

	private PublicKey peerKey() throws Exception
	{
		// A temporary key without a private part came from the peer. One with a private part is
		// this side's own, so the peer's certificate key is used then.
		if (tempRsaKey != null && tempRsaKey.privateKey == null)
		{
			RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, tempRsaKey.modulus), new BigInteger(1, tempRsaKey.exponent));
			return KeyFactory.getInstance("RSA").generatePublic(spec);
		}
		return peerCertificate.getPublicKey();
	}

	private static int rsaBits(PublicKey key)
	{
		return (key instanceof RSAPublicKey) ? ((RSAPublicKey)key).getModulus().bitLength() : 0;
	}

	/**
	 * Checked in order: key exchange, then the temporary RSA modulus, then the server's
	 * certificate. That certificate is the local one in server mode. A missing or non-RSA
	 * certificate gives 0.
	 */
	public int keyExchangeStrength()
	{
		if (keyExchange != null)
		{
			return keyExchange.getStrength();
		}
		if (tempRsaKey != null)
		{
			return new BigInteger(1, tempRsaKey.modulus).bitLength();
		}
		PeerCertificate cert = serverMode ? localCertificate : peerCertificate;
		return (cert == null) ? 0 : rsaBits(cert.getPublicKey());
	}

	/** Encrypts the pre-master secret to the server's RSA key; TLS writes its length first. */
	public void encryptPreMaster(byte[] preMaster, RecordBuffer out) throws Exception
	{
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, peerKey());
		byte[] encrypted = rsa.doFinal(preMaster);
		if (isTls())
		{
			// TLS prefixes the encrypted secret with a two-byte length; SSL 3.0 sends the bytes
			// bare.
			out.writeShort(encrypted.length);
		}
		out.writeBytes(encrypted);
	}

	/** Decrypts the client's pre-master secret; one that cannot be decrypted gives random bytes. */
	public byte[] decryptPreMaster(byte[] encrypted)
	{
		try
		{
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			// A temporary RSA key, when set, takes precedence over the certificate's key.
			rsa.init(Cipher.DECRYPT_MODE, (tempRsaKey != null) ? tempRsaKey.privateKey : localCertificate.getPrivateKey());
			byte[] preMaster = rsa.doFinal(encrypted);
			// Any failure or a length other than 48 yields 48 random bytes instead of an error, so
			// a bad encryption gets no distinct answer at this step.
			if (preMaster.length == 48)
			{
				return preMaster;
			}
		}
		catch (Exception e)
		{
			// answered below with random bytes
		}
		return CryptoUtils.randomBytes(48);
	}

	/** PKCS#1 signature of the hash with the local private key. */
	public byte[] sign(byte[] hash) throws Exception
	{
		// NONEwithRSA signs the bytes as given, with no hashing and no DigestInfo; the caller
		// passes the finished hash.
		Signature signer = Signature.getInstance("NONEwithRSA");
		signer.initSign(localCertificate.getPrivateKey());
		signer.update(hash);
		return signer.sign();
	}

	public boolean verify(byte[] hash, byte[] signature)
	{
		try
		{
			Signature verifier = Signature.getInstance("NONEwithRSA");
			verifier.initVerify(peerCertificate.getPublicKey());
			verifier.update(hash);
			return verifier.verify(signature);
		}
		catch (Exception e)
		{
			// Any failure, including no peer certificate, counts as a failed verification.
			return false;
		}
	}

	/** The bytes without their leading zero bytes. */
	public static byte[] trimLeadingZero(byte[] bytes)
	{
		int i = 0;
		// Stops at the last byte, so at least one byte is kept: {0,0,5} gives {5}, {0,0} gives
		// {0}, and an empty array stays empty.
		while (i < bytes.length - 1 && bytes[i] == 0)
		{
			i++;
		}
		return ByteUtil.subBytes(bytes, i, bytes.length - i);
	}
}
