package RenleRen;

/**
 * A set of X500 attribute values.
 **/
class AttributeValueSet extends AsnSet
{

    public AttributeValueSet()
    {
        // Tag 49 is the DER encoding of a constructed SET.
        tag = 49;
    }

    @Override
    public void encode(DerBuffer os) throws DnsFormatException
    {
        DerBuffer block = new DerBuffer();
        for (int i = 0; i < elements.size(); i++)
        {
            // Every element must be an AttributeValue; anything else stops the encoding with error
            // 222.
            if (!(elements.get(i) instanceof AttributeValue))
            {
                throw new DnsFormatException(222, "Type validation error in SetOfAttributeValues.");
            }
            ((AttributeValue) elements.get(i)).encode(block);
        }
        // Reset Tag
        block.setTag(tag);
        os.write(block.toByteArray());
    }

    @Override
    protected AsnElement createElement()
    {
        return new AttributeValue();
    }

}
