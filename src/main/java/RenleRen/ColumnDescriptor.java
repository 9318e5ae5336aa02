package RenleRen;

/**
 * The description of one column: its name, java.sql.Types type, size, precision and scale, and
 * its flags.
 */
class ColumnDescriptor
{
    public String name;

    public int dataType;

    public int columnSize;

    public int precision;

    public int scale;

    /**
     * Fields default to 0, null and false until set.
     */
    public boolean nullable;

    public boolean readOnly;

    public boolean key;
}
