package RenleRen;

/**
 * DES itself (FIPS 46-3): the key schedule and the sixteen rounds on one 8 byte block.
 * Tables count bits from 1 at the most significant end, as the standard prints them.
 */
class CipherRounds
{
    /**
     * Entries are bit positions 1 to 64, counted from the most significant bit of the input.
     */
    private static final byte[] IP = {
        58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4,
        62, 54, 46, 38, 30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8,
        57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
        61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7 };
    private static final byte[] P = {
        16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10,
        2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25 };
    private static final byte[] PC1 = {
        57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18,
        10, 2, 59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36,
        63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22,
        14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4 };
    private static final byte[] PC2 = {
        14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10, 23, 19, 12, 4,
        26, 8, 16, 7, 27, 20, 13, 2, 41, 52, 31, 37, 47, 55, 30, 40,
        51, 45, 33, 48, 44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32 };
    private static final int[] SHIFTS = { 1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1 };
    private static final byte[][] S = {
        { 14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7, 0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8,
          4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0, 15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13 },
        { 15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10, 3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5,
          0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15, 13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9 },
        { 10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8, 13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1,
          13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7, 1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12 },
        { 7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15, 13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9,
          10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4, 3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14 },
        { 2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9, 14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6,
          4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14, 11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3 },
        { 12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11, 10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8,
          9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6, 4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13 },
        { 4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1, 13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6,
          1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2, 6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12 },
        { 13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7, 1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2,
          7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8, 2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11 } };
    private static final byte[] FP = new byte[64];
    private static final byte[] E = new byte[48];

    static
    {
        // the final permutation undoes the initial one; E repeats the edge bits of each 4-bit group
        for (int i = 0; i < 64; i++)
            FP[IP[i] - 1] = (byte)(i + 1);
        // For example, i = 0 gives 32, i = 1 gives 1, i = 5 gives 5 and i = 6 gives 4, so E begins
        // 32, 1, 2, 3, 4, 5, 4, 5.
        for (int i = 0; i < 48; i++)
            E[i] = (byte)((i / 6 * 4 + i % 6 + 31) % 32 + 1);
    }

    /**
     * Key at offset 0, subkeys in encryption order.
     */
    static int[] expandKey(byte[] key)
    {
        return expandKey(key, 0, false);
    }

    /**
     * Expands the 8 byte DES key at offset into the sixteen 48-bit round keys, two ints (24 bits each)
     * a round; for decryption in reverse order.
     */
    static int[] expandKey(byte[] key, int offset, boolean decrypt)
    {
        // PC1 drops the eight parity bits, leaving 56. C is the top 28 bits and D the bottom 28.
        long cd = permute(ByteUtil.readLong(key, offset, 8), 64, PC1);
        int c = (int)(cd >>> 28);
        int d = (int)(cd & 0xFFFFFFF);
        int[] subkeys = new int[32];
        for (int round = 0; round < 16; round++)
        {
            for (int i = 0; i < SHIFTS[round]; i++)
            {
                // A 28-bit left rotation; the mask drops the bit pushed past bit 27.
                c = ((c << 1) | (c >>> 27)) & 0xFFFFFFF;
                d = ((d << 1) | (d >>> 27)) & 0xFFFFFFF;
            }
            // PC2 picks 48 of the 56 bits as the round key.
            long k = permute(((long)c << 28) | d, 56, PC2);
            // Decryption runs the same rounds; only the order of the subkeys is reversed.
            int slot = decrypt ? 15 - round : round;
            // Each 24-bit half fits in a non-negative int, so recombining them with OR needs no
            // mask.
            subkeys[2 * slot] = (int)(k >>> 24);
            subkeys[2 * slot + 1] = (int)(k & 0xFFFFFF);
        }
        return subkeys;
    }

    static void processBlock(byte[] block, int[] subkeys)
    {
        // Only the first 8 bytes of block are read and written.
        long data = permute(ByteUtil.readLong(block, 0, 8), 64, IP);
        int left = (int)(data >>> 32);
        // The cast keeps the low 32 bits.
        int right = (int)data;
        for (int round = 0; round < 16; round++)
        {
            long k = ((long)subkeys[2 * round] << 24) | subkeys[2 * round + 1];
            int next = left ^ feistel(right, k);
            left = right;
            right = next;
        }
        // The halves go in swapped, undoing the swap of the last round. The mask keeps the sign of
        // left out of the upper word.
        data = permute(((long)right << 32) | (left & 0xFFFFFFFFL), 64, FP);
        for (int i = 0; i < 8; i++)
            block[i] = (byte)(data >>> (56 - 8 * i));
    }

    /**
     * A weak or semi-weak key leaves both halves of the key schedule alike under every
     * rotation: all zeros, all ones, or alternating.
     */
    static boolean isWeakKey(byte[] key, int offset)
    {
        long cd = permute(ByteUtil.readLong(key, offset, 8), 64, PC1);
        return isFixedHalf((int)(cd >>> 28)) && isFixedHalf((int)(cd & 0xFFFFFFF));
    }

    private static boolean isFixedHalf(int half)
    {
        return half == 0 || half == 0xFFFFFFF || half == 0x5555555 || half == 0xAAAAAAA;
    }

    private static int feistel(int right, long k)
    {
        // E widens the 32-bit half to 48 bits to match the round key.
        long e = permute(right & 0xFFFFFFFFL, 32, E) ^ k;
        long s = 0;
        for (int i = 0; i < 8; i++)
        {
            // Six-bit groups are taken from the top: i = 0 is bits 47 to 42.
            int six = (int)(e >>> (42 - 6 * i)) & 0x3F;
            // The outer bits pick the row and the middle four the column. six = 33 (100001) gives
            // index 32 + 16 + 0 = 48, row 3, column 0.
            s = (s << 4) | S[i][(six & 0x20) | ((six & 1) << 4) | ((six >>> 1) & 0xF)];
        }
        return (int)permute(s, 32, P);
    }

    private static long permute(long in, int inBits, byte[] table)
    {
        long out = 0;
        for (int i = 0; i < table.length; i++)
            out = (out << 1) | ((in >>> (inBits - table[i])) & 1);
        return out;
    }
}
