package RenleRen;

/** 3DES decryption (DED): decrypt with the third key, encrypt with the second, decrypt with the first. */
class TripleDesDecryptor extends BlockTransform {
	private final int[] key1;
	private final int[] key2;
	private final int[] key3;

	TripleDesDecryptor(byte[] key, byte[] iv, int cipherMode, int paddingMode) {
		super(iv, 8, 8, 0, (iv == null) ? 0 : iv.length);
		this.cipherMode = cipherMode;
		this.paddingMode = paddingMode;
		encrypting = false;
		// Each key takes the opposite flag from the encryptor's, because decryption runs the same
		// three steps in reverse.
		key1 = CipherRounds.expandKey(key, 0, true);
		key2 = CipherRounds.expandKey(key, 8, false);
		// A 16-byte key reuses its first eight bytes as the third key.
		key3 = CipherRounds.expandKey(key, (key.length == 24) ? 16 : 0, true);
		initialized = true;
		keyLoaded = true;
	}

	@Override
	protected void transform() {
		// Key3, key2 and then key1 undo the encryptor's key1, key2, key3 order.
		CipherRounds.processBlock(block, key3);
		CipherRounds.processBlock(block, key2);
		CipherRounds.processBlock(block, key1);
	}
}
