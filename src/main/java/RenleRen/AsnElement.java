package RenleRen;

/**
 * One element of an AsnSet: its tag and content.
 **/
abstract class AsnElement
{

    int tag;

    byte[] value = new byte[0];

    /**
     * An element whose value was never set writes empty content under its tag.
     */
    public void encode(DerBuffer os)
    {
        os.write(value, 0, value.length, tag);
    }

}
