package RenleRen;

import java.io.ByteArrayOutputStream;

/**
 * Writes one DER element: the content written so far, with the tag and length in front once a tag
 * is set. The library's other DER writers are this class under other names.
 */
class DerBuffer
{

    private ByteArrayOutputStream content = new ByteArrayOutputStream();

    /**
     * 0 means no tag: toByteArray then returns the bare content.
     */
    private int tag;

    public void setTag(int tag)
    {
        this.tag = tag;
    }

    public void write(byte[] data)
    {
        write(data, 0, data.length, 0);
    }

    /**
     * Appends length bytes of data at offset; a non-zero flags is the tag they are wrapped in.
     */
    public void write(byte[] data, int offset, int length, int flags)
    {
        // With flags 0 the bytes are appended raw, so content can be built from already encoded
        // elements.
        if (flags != 0)
            writeHeader(content, flags, length);
        content.write(data, offset, length);
    }

    /**
     * Appends an OBJECT IDENTIFIER given in dotted form, under the given tag.
     */
    public void addOid(String oid, int tag)
    {
        String[] arcs = oid.split("\\.");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 1; i < arcs.length; i++)
        {
            // The first two arcs form one value, 40 * first + second: "1.2.840" gives 42 and then
            // 840.
            long v = Long.parseLong(arcs[i]) + (i == 1 ? 40 * Long.parseLong(arcs[0]) : 0);
            int n = 0;
            // n counts the extra 7-bit groups. Every group but the last has the high bit set: 840
            // is written as 0x86 0x48.
            for (long x = v >> 7; x > 0; x >>= 7)
                n++;
            for (int k = n; k >= 0; k--)
                b.write((int) ((v >> (7 * k)) & 0x7F) | (k > 0 ? 0x80 : 0));
        }
        write(b.toByteArray(), 0, b.size(), tag);
    }

    /**
     * The whole element.
     */
    public byte[] toByteArray()
    {
        if (tag == 0)
            return content.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeHeader(out, tag, content.size());
        out.write(content.toByteArray(), 0, content.size());
        return out.toByteArray();
    }

    // The element as write(data, offset, length, flags) takes it back: the content lies at
    // offset in data, and flags is its tag.
    public byte[] getData()
    {
        // Built anew on each call, as is the offset below.
        return toByteArray();
    }

    public int getOffset()
    {
        // The size of the header. 10 bytes under a tag give 2, 200 bytes give 3 (tag, 0x81, 0xC8),
        // and an untagged element gives 0.
        return toByteArray().length - content.size();
    }

    public int getLength()
    {
        return content.size();
    }

    public int getFlags()
    {
        return tag;
    }

    // Tag, then the length in short form (below 128) or long form (0x80 + count, then the bytes).
    private static void writeHeader(ByteArrayOutputStream out, int tag, int length)
    {
        out.write(tag);
        // 300 bytes become 0x82 0x01 0x2C.
        if (length < 128)
        {
            out.write(length);
            return;
        }
        int n = 0;
        for (int l = length; l > 0; l >>= 8)
            n++;
        out.write(0x80 | n);
        for (int i = n - 1; i >= 0; i--)
            out.write(length >> (8 * i));
    }

}
