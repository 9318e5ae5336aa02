package RenleRen;

/**
 * A DER object that encodes into and decodes from an AsnStream.
 */
abstract class AsnObject
{

    int tag;

    public abstract void encode(AsnStream os) throws ErrorUtils;

    public abstract void decode(AsnStream enc) throws ErrorUtils;

    /**
     * Takes the tag of the element the stream was opened on.
     */
    protected void readHeader(AsnStream enc)
    {
        tag = enc.getFlags();
    }

}
