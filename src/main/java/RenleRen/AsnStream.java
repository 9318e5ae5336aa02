package RenleRen;

/**
 * The DER writer under the name AsnObject uses, which also reads elements back.
 */
class AsnStream extends DerBuffer
{

    private byte[] in;

    private int pos;

    private int end;

    public AsnStream()
    {
    }

    public AsnStream(byte[] data)
    {
        in = data;
        end = data.length;
    }

    // ----------------------------------------------------------------------
    /**
     * Reads the tag and length of the next element and returns a stream over its content, with
     * that tag; this stream moves past the element.
     */
    // ----------------------------------------------------------------------
    public AsnStream openSequence()
    {
        // The inner stream shares this array; only its pos and end bound it.
        AsnStream inner = new AsnStream(in);
        inner.setTag(in[pos] & 0xFF);
        int length = in[pos + 1] & 0xFF;
        pos += 2;
        // Long form: the low seven bits count the length bytes that follow.
        if (length > 127)
        {
            int n = length & 0x7F;
            length = ByteUtil.readInt(in, pos, n);
            pos += n;
        }
        // Bounds a nested element by its parent's end, not by the array's.
        if (length > end - pos)
            throw new ErrorUtils(222, "Element length exceeds the available data.");
        inner.pos = pos;
        inner.end = pos + length;
        // This stream moves past the whole element even if inner is never read.
        pos = inner.end;
        return inner;
    }

    public boolean atEnd()
    {
        return pos >= end;
    }

    /**
     * Skips whatever of the content is left unread.
     */
    public void closeSequence()
    {
        pos = end;
    }

    /**
     * The content of the next element.
     */
    public byte[] readValue()
    {
        // Moves this stream past the element; its tag is dropped.
        AsnStream v = openSequence();
        return ByteUtil.subBytes(in, v.pos, v.end - v.pos);
    }

    /**
     * The next element as an OBJECT IDENTIFIER in dotted form.
     */
    public String readOid()
    {
        byte[] v = readValue();
        StringBuilder s = new StringBuilder();
        long n = 0;
        for (int i = 0; i < v.length; i++)
        {
            // Seven bits per byte; a set high bit means more bytes of the same arc follow.
            // Example: 86 48 gives 6 * 128 + 72 = 840.
            n = (n << 7) | (v[i] & 0x7F);
            if ((v[i] & 0x80) != 0)
                continue;
            if (s.length() == 0)
            {
                // The first number holds two arcs as 40 * x + y, with x at most 2. Example: 42
                // gives 1.2, 113 gives 2.33.
                long first = Math.min(n / 40, 2);
                s.append(first).append('.').append(n - 40 * first);
            }
            else
                s.append('.').append(n);
            n = 0;
        }
        return s.toString();
    }

}
