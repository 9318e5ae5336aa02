package RenleRen;

/** Base of the symmetric block ciphers: key and its legal sizes, cipher mode and padding mode. */
public abstract class SymmetricCipher {
	public static final int MODE_CBC = 1;
	public static final int MODE_ECB = 2;
	public static final int PADDING_NONE = 1;
	public static final int PADDING_PKCS7 = 2;

	/**
	 * Subclasses must fill this before any key is checked, because checkKeySize reads it for every
	 * non-null key.
	 */
	protected KeySizeRange[] legalKeySizes;
	protected int keySizeBits;
	protected byte[] keyBytes;
	/**
	 * CBC with PKCS7 padding applies until a setter changes it.
	 */
	protected int cipherMode = MODE_CBC;
	protected int paddingMode = PADDING_PKCS7;

	public abstract CryptoTransform createEncryptor(byte[] Key, byte[] IV) throws CryptoException;

	public abstract CryptoTransform createDecryptor(byte[] Key, byte[] IV) throws CryptoException;

	public void setKey(byte[] key) throws CryptoException {
		checkKeySize(key);
		// The key is copied, so later changes to the caller's array do not alter it.
		keyBytes = key.clone();
		// For example, a 16-byte key gives 128 bits.
		keySizeBits = key.length * 8;
	}

	/** Refuses a key whose size is not one of the legal sizes. */
	protected void checkKeySize(byte[] key) throws CryptoException {
		boolean legal = false;
		// A null key never enters the loop, stays illegal and is refused.
		for (int i = 0; key != null && i < legalKeySizes.length; i++) {
			legal |= legalKeySizes[i].allows(key.length * 8);
		}
		if (!legal) {
			throw new CryptoException("Specified key is not a valid size for this algorithm.");
		}
	}

	public void setCipherMode(int mode) throws CryptoException {
		if (mode != MODE_CBC && mode != MODE_ECB) {
			throw new CryptoException("Specified cipher mode is not valid for this algorithm.");
		}
		cipherMode = mode;
	}

	public void setPaddingMode(int mode) throws CryptoException {
		if (mode != PADDING_NONE && mode != PADDING_PKCS7) {
			throw new CryptoException("Specified padding mode is not valid for this algorithm.");
		}
		paddingMode = mode;
	}

	/** Refuses the 8-byte DES key at offset if it is a weak or semi-weak key. */
	protected void validateDesKey(byte[] key, int offset) throws CryptoException {
		if (CipherRounds.isWeakKey(key, offset)) {
			throw new CryptoException("Specified key is a known weak key for 'DES' and cannot be used.");
		}
	}
}
