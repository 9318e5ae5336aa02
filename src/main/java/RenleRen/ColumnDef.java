package RenleRen;

/**
 * The definition of one column of a table built from values: its name, size and java.sql.Types
 * type.
 */
class ColumnDef
{
    public String name;

    public int size;

    public int type;

    /**
     * Values are stored as given, with no checks.
     */
    public ColumnDef(String name, int size, int type)
    {
        this.name = name;
        this.size = size;
        this.type = type;
    }
}
