package RenleRen;

import java.sql.Types;

/**
 * Maps the type names of the service's columns (as DbMetaCache.toJavaType gives them) to the
 * JDBC type, precision, size and scale of a column.
 */
class TypeMapper
{
    /**
     * The size and precision of a string column are its length; a decimal keeps the precision and
     * scale given; the other types have their fixed precision. The clock offset and the required
     * flag change none of these types.
     */
    public static TypeInfo resolve(String typeName, long offset, int length, byte precision, byte scale,
                    boolean isRequired) throws DataException
    {
        // Case and surrounding space are ignored. A null name reads as empty text and so fails as
        // unknown.
        String name = (typeName == null) ? "" : typeName.trim().toLowerCase();
        if (name.equals("string"))
            return new TypeInfo(Types.VARCHAR, length, length, 0);
        if (name.equals("int"))
            return new TypeInfo(Types.INTEGER, 10, 10, 0);
        if (name.equals("long"))
            return new TypeInfo(Types.BIGINT, 19, 19, 0);
        if (name.equals("double"))
            return new TypeInfo(Types.DOUBLE, 15, 15, 0);
        if (name.equals("float"))
            return new TypeInfo(Types.REAL, 7, 7, 0);
        if (name.equals("boolean"))
            return new TypeInfo(Types.BOOLEAN, 1, 1, 0);
        if (name.equals("decimal"))
        {
            // A precision that is not positive falls back to the length. For example, precision 0
            // and length 12 give DECIMAL(12, scale).
            int p = (precision > 0) ? precision : length;
            return new TypeInfo(Types.DECIMAL, p, p, scale);
        }
        // The message shows the name as given, not its trimmed lowercase form.
        throw new DataException("TypeMapper", "Unknown data type: " + typeName);
    }
}
