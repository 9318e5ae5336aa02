package RenleRen;

/** Base of the library's record classes; a record can be cloned. */
public class RecordBase implements Cloneable {
}
