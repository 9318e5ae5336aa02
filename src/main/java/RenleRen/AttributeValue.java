package RenleRen;

/**
 * An X500 attribute value, a UTF8String unless another tag is set.
 **/
class AttributeValue extends AsnElement
{

    public AttributeValue()
    {
        // Universal tag 12 is UTF8String; set tag for another string type.
        tag = 12;
    }

}
