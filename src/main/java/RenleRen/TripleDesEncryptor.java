package RenleRen;

/** 3DES encryption (EDE): encrypt with the first key, decrypt with the second, encrypt with the third. */
class TripleDesEncryptor extends BlockTransform {
	private final int[] key1;
	private final int[] key2;
	private final int[] key3;

	TripleDesEncryptor(byte[] key, byte[] iv, int cipherMode, int paddingMode) {
		super(iv, 8, 8, 0, (iv == null) ? 0 : iv.length);
		this.cipherMode = cipherMode;
		this.paddingMode = paddingMode;
		// a 16-byte key uses its first part again as the third key
		key1 = CipherRounds.expandKey(key, 0, false);
		key2 = CipherRounds.expandKey(key, 8, true);
		// Any key length other than 24 takes the third key from offset 0.
		key3 = CipherRounds.expandKey(key, (key.length == 24) ? 16 : 0, false);
		initialized = true;
		keyLoaded = true;
	}

	@Override
	protected void transform() {
		// With three equal keys, EDE gives single DES, because the middle step undoes the first.
		CipherRounds.processBlock(block, key1);
		CipherRounds.processBlock(block, key2);
		CipherRounds.processBlock(block, key3);
	}
}
