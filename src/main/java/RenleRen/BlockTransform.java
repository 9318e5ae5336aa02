package RenleRen;

import java.util.Arrays;

/**
 * Walks the data block by block: each step copies a block into block, chains it
 * with the IV or the previous block in CBC mode, and lets transform() work on it in place.
 * Padding is added or removed by transformFinalBlock; the chaining carries on after it.
 */
abstract class BlockTransform implements CryptoTransform
{
    /**
     * Holds one block at a time. Each step copies input into it, transform() changes it in place,
     * and it is then copied to the output.
     */
    protected byte[] block;
    protected boolean initialized;
    protected boolean keyLoaded;
    protected boolean encrypting = true;
    protected int cipherMode = SymmetricCipher.MODE_CBC;
    protected int paddingMode = SymmetricCipher.PADDING_NONE;

    /**
     * In CBC mode this is the last ciphertext block, or the IV before the first one. It carries
     * over from one transformBlock call to the next.
     */
    private byte[] feedback;
    private int stepSize;

    /**
     * @param iv
     *            initialization vector, read from offset for length bytes (zeros if null or shorter)
     * @param blockSize
     *            size of the block transform() works on
     * @param stepSize
     *            how far each step moves through the data
     */
    protected BlockTransform(byte[] iv, int blockSize, int stepSize, int offset, int length)
    {
        block = new byte[blockSize];
        feedback = new byte[blockSize];
        this.stepSize = stepSize;
        if (iv != null)
            System.arraycopy(iv, offset, feedback, 0, Math.min(length, blockSize));
    }

    /** Encrypts or decrypts block in place. */
    protected abstract void transform() throws Exception;

    public int transformBlock(byte[] input, int inputOffset, int inputCount, byte[] output, int outputOffset)
            throws CryptoException
    {
        if (!initialized || !keyLoaded)
            throw new CryptoException("The transform has no key.");
        // Each step reads block.length bytes at inputOffset + n, so the input must hold them for
        // every step.
        if (inputCount % stepSize != 0)
            throw new CryptoException("The input data is not a complete block.");
        boolean cbc = cipherMode == SymmetricCipher.MODE_CBC;
        for (int n = 0; n < inputCount; n += stepSize)
        {
            System.arraycopy(input, inputOffset + n, block, 0, block.length);
            // When decrypting, the ciphertext is saved before transform() overwrites block,
            // because it becomes the next feedback.
            byte[] cipherText = encrypting ? null : block.clone();
            // Encryption XORs the plaintext before the cipher runs; decryption XORs the cipher's
            // output afterwards.
            if (cbc && encrypting)
                xorFeedback();
            try
            {
                transform();
            }
            catch (Exception e)
            {
                throw new CryptoException(ErrorUtils.messageOf(e));
            }
            if (cbc && !encrypting)
                xorFeedback();
            // The feedback is always the ciphertext block: the output when encrypting, the input
            // when decrypting.
            if (cbc)
                feedback = encrypting ? block.clone() : cipherText;
            System.arraycopy(block, 0, output, outputOffset + n, block.length);
        }
        return inputCount;
    }

    public byte[] transformFinalBlock(byte[] input, int inputOffset, int inputCount) throws CryptoException
    {
        boolean pkcs7 = paddingMode == SymmetricCipher.PADDING_PKCS7;
        if (pkcs7 && encrypting)
        {
            // pad is between 1 and block.length, so input that fills whole blocks gains a full
            // extra block. With 8 byte blocks, 13 bytes get pad 3 and become 16; 16 bytes get pad
            // 8 and become 24.
            int pad = block.length - inputCount % block.length;
            // The range may run past the end of input. That tail is zero-filled by the copy and
            // then overwritten by the fill.
            input = Arrays.copyOfRange(input, inputOffset, inputOffset + inputCount + pad);
            Arrays.fill(input, inputCount, input.length, (byte)pad);
            inputOffset = 0;
            inputCount = input.length;
        }
        byte[] output = new byte[inputCount];
        transformBlock(input, inputOffset, inputCount, output, 0);
        if (!pkcs7 || encrypting)
            return output;
        // The last byte gives the pad length, and each of the last pad bytes must equal it. Empty
        // output gives 0 and so the error below.
        int pad = (inputCount == 0) ? 0 : output[inputCount - 1] & 0xFF;
        for (int i = 1; i <= pad && pad <= block.length; i++)
        {
            if (output[inputCount - i] != pad)
                pad = 0;
        }
        if (pad == 0 || pad > block.length)
            throw new CryptoException("Padding is invalid and cannot be removed.");
        return Arrays.copyOf(output, inputCount - pad);
    }

    private void xorFeedback()
    {
        for (int i = 0; i < block.length; i++)
            block[i] ^= feedback[i];
    }
}
