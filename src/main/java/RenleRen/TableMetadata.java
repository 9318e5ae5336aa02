package RenleRen;

import java.util.ArrayList;

/**
 * What a metadata text tells of a table: its name, description and columns. Empty when there is
 * no such text.
 */
class TableMetadata
{
    public String name;

    public String description;

    /**
     * Starts empty rather than null, so columns can be added at once. Name and description stay
     * null until set.
     */
    public ArrayList<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();
}
