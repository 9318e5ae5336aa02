package RenleRen;

import java.util.Vector;

// ----------------------------------------------------------------------
/**
 * RDNSequence as defined in X.501.
 * 
 * <pre>
 *     RDNSequence ::= SEQUENCE OF RelativeDistinguishedName
 * </pre>
 */
// ----------------------------------------------------------------------
class RdnSequence extends AsnObject
{

    Vector entries = new Vector();

    // ----------------------------------------------------------------------
    /**
     * Creates an empty sequence with the SEQUENCE tag.
     */
    // ----------------------------------------------------------------------
    public RdnSequence()
    {
        // Tag 48 is the DER encoding of a constructed SEQUENCE.
        tag = 48;
    }

    // ----------------------------------------------------------------------
    /**
     * Appends one relative distinguished name.
     */
    // ----------------------------------------------------------------------
    public void add(RelativeDn relativeDn)
    {
        entries.add(relativeDn);
    }

    // ----------------------------------------------------------------------
    /**
     * Encodes all entries into the given stream.
     */
    // ----------------------------------------------------------------------
    @Override
    public void encode(AsnStream os) throws ErrorUtils
    {
        // Encode
        AsnStream buffer = new AsnStream();
        // Every entry must be a RelativeDn; anything else stops the encoding with error 222.
        for (int i = 0; i < entries.size(); i++)
        {
            if (!(entries.get(i) instanceof RelativeDn))
                throw new ErrorUtils(222, "Type validation error in RDNSequence.");
            ((RelativeDn) entries.get(i)).encode(buffer);
        }
        // Write Out
        buffer.setTag(tag);
        os.write(buffer.getData(), buffer.getOffset(), buffer.getLength(), buffer.getFlags());
    }

    // ----------------------------------------------------------------------
    /**
     * Decodes the entries from the given stream.
     */
    // ----------------------------------------------------------------------
    @Override
    public void decode(AsnStream enc) throws ErrorUtils
    {
        // skip the tag
        enc = enc.openSequence();
        readHeader(enc);
        // Decoding replaces any previously held entries instead of appending to them.
        entries = new Vector();
        // for each bucket
        while (!enc.atEnd())
        { // create the obj
            RelativeDn obj = new RelativeDn();
            obj.decode(enc);
            entries.add(obj);
        }
        // Skip the Tag
        enc.closeSequence();
    }

}
