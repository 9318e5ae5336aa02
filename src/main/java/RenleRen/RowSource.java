package RenleRen;

/**
 * Rows and their column descriptions read one after another: the columns by index through
 * fillColumn, the rows through next and getObject.
 */
interface RowSource
{
    public int getRowCount();

    /**
     * Fills x with the description at that index.
     */
    public void fillColumn(int row, ColumnDescriptor x) throws CursorException;

    public boolean next();

    public Object getObject(int index) throws CursorException;

    public TableMetadata getMetadata() throws CursorException;
}
