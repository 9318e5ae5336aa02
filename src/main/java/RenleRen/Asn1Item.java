package RenleRen;

/**
 * A DER element kept as its tag and content.
 */
class Asn1Item extends Asn1Element {
}
