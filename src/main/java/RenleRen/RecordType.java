package RenleRen;

/** A DNS record type: its name and the names of its fields. */
public class RecordType {
	public final String typeName;
	public final String[] fieldNames;
	public final int fieldCount;

	public RecordType(String typeName, String[] fieldNames) {
		this.typeName = typeName;
		this.fieldNames = fieldNames;
		// Fixed at construction from the array's length.
		this.fieldCount = fieldNames.length;
	}
}
