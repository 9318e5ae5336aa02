package RenleRen;

/**
 * Block transform with 8 byte blocks that processes each block with
 * subkeys expanded from the given key.
 */
class KeyedCipherTransform extends BlockTransform
{
    private int[] subkeys;

    /**
     * @param key
     *            key the subkeys are expanded from
     * @param iv
     *            initialization data passed to the base transform
     */
    KeyedCipherTransform(byte[] key, byte[] iv, int offset, int length)
    {
        // Blocks and steps are both 8 bytes long. The key is expanded once here and reused for
        // every block.
        super(iv, 8, 8, offset, length);
        subkeys = CipherRounds.expandKey(key);
        initialized = true;
        keyLoaded = true;
    }

    @Override
    protected void transform() throws Exception
    {
        CipherRounds.processBlock(block, subkeys);
    }

}
