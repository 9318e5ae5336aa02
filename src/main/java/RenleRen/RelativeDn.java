package RenleRen;

/**
 * RelativeDistinguishedName as defined in X.501, with one attribute.
 * 
 * <pre>
 *     RelativeDistinguishedName ::= SET OF SEQUENCE { type OBJECT IDENTIFIER, value UTF8String }
 * </pre>
 */
class RelativeDn extends AsnObject
{

    String type;

    String value;

    public RelativeDn()
    {
        // 49 is the DER tag of a constructed SET.
        tag = 49;
    }

    public RelativeDn(String type, String value)
    {
        this();
        this.type = type;
        this.value = value;
    }

    @Override
    public void encode(AsnStream os) throws ErrorUtils
    {
        AsnStream pair = new AsnStream();
        // The OID gets tag 6 and the value tag 12, UTF8String, inside a SEQUENCE (tag 48).
        pair.addOid(type, 6);
        byte[] v = ByteUtil.toBytes(value);
        pair.write(v, 0, v.length, 12);
        pair.setTag(48);
        byte[] seq = pair.getData();
        os.write(seq, 0, seq.length, tag);
    }

    @Override
    public void decode(AsnStream enc) throws ErrorUtils
    {
        // Only the first attribute of the set is read.
        enc = enc.openSequence();
        readHeader(enc);
        AsnStream pair = enc.openSequence();
        type = pair.readOid();
        value = ByteUtil.bytesToString(pair.readValue());
    }

}
