package RenleRen;

/**
 * A column type as JDBC reports it: the java.sql.Types value, its precision, size and scale.
 */
class TypeInfo
{
    public int dataType;

    public int precision;

    public int columnSize;

    /**
     * Zero for every type that TypeMapper gives except decimal.
     */
    public int scale;

    public TypeInfo(int dataType, int precision, int columnSize, int scale)
    {
        this.dataType = dataType;
        this.precision = precision;
        this.columnSize = columnSize;
        this.scale = scale;
    }
}
