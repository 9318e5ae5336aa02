package RenleRen;

import java.util.Vector;

/**
 * A SET OF elements of one type.
 **/
abstract class AsnSet
{

    int tag;

    /**
     * Holds the AsnElements in the order added, each made by createElement.
     */
    Vector elements = new Vector();

    public abstract void encode(DerBuffer os) throws DnsFormatException;

    /**
     * A new element of the type the set holds.
     */
    protected abstract AsnElement createElement();

}
