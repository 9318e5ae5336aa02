/*
 * Triple DES cipher: the key size is checked before each encryptor or decryptor is built with the
 * current mode and padding, and setKey validates each 8-byte DES part of the key.
 */
package RenleRen;

public class TripleDesEngine extends SymmetricCipher {

	public TripleDesEngine() {
		// 128 to 192 bits in 64-bit steps allows only 16-byte or 24-byte keys.
		legalKeySizes = new KeySizeRange[] { new KeySizeRange(128, 192, 64) };
		keySizeBits = 128;
	}

	@Override
	public CryptoTransform createEncryptor(byte[] key, byte[] iv)
			throws CryptoException {
		checkKeySize(key);
		return new TripleDesEncryptor(key, iv, cipherMode, paddingMode);
	}

	@Override
	public CryptoTransform createDecryptor(byte[] key, byte[] iv)
			throws CryptoException {
		checkKeySize(key);
		return new TripleDesDecryptor(key, iv, cipherMode, paddingMode);
	}

	@Override
	public void setKey(byte[] key) throws CryptoException {
		super.setKey(key);	
		// one check per 8-byte DES key
		this.validateDesKey(keyBytes, 0);
		this.validateDesKey(keyBytes, 8);	
		if(keyBytes.length == 24) {
			this.validateDesKey(keyBytes, 16);
		}	
	}


}
