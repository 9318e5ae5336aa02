package RenleRen;

/**
 * The DER writer under the name the TLS engine uses.
 */
class DerBuilder extends DerBuffer
{

    public void addChild(byte[] data, int offset, int length, int flags)
    {
        write(data, offset, length, flags);
    }

    public void addValue(byte[] value, int tag)
    {
        write(value, 0, value.length, tag);
    }

    public byte[] getBytes()
    {
        return getData();
    }

    /**
     * Closes the content as a SEQUENCE.
     */
    public void finish()
    {
        // 48 is 0x30, a constructed SEQUENCE. The tag is applied only by toByteArray, so values
        // added after finish still land inside the sequence.
        setTag(48);
    }

}
