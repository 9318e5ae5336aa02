package RenleRen;

import java.sql.SQLException;
import java.util.AbstractList;
import java.util.List;

/**
 * A table built from values (TableBuilder.build): a result set whose rows are the items in
 * columns, one ColumnInfo a row with a value under each column's name. The items may be
 * reordered in place before the rows are read.
 */
public class MetadataTable extends ResultSetImpl {
  public final List<ColumnInfo> columns;

  private final ColumnDef[] defs;

  private final String tableName;

  public MetadataTable(ColumnDef[] defs, List<ColumnInfo> columns, String tableName) {
    // Rows are a view over columns, so reordering the items before reading changes the row order.
    super(namesOf(defs), typesOf(defs), rowsOf(defs, columns));
    this.columns = columns;
    this.defs = defs;
    this.tableName = tableName;
  }

  public int getColumnDisplaySize(int column) throws SQLException {
    // column is 1-based, as JDBC numbers columns.
    return defs[column - 1].size;
  }

  public String getTableName(int column) throws SQLException {
    // Every column reports the same table.
    return tableName;
  }

  private static String[] namesOf(ColumnDef[] defs) {
    String[] names = new String[defs.length];
    for (int i = 0; i < defs.length; i++) {
      names[i] = defs[i].name;
    }
    return names;
  }

  private static int[] typesOf(ColumnDef[] defs) {
    int[] types = new int[defs.length];
    for (int i = 0; i < defs.length; i++) {
      types[i] = defs[i].type;
    }
    return types;
  }

  /** The rows as the result set reads them: each item's values in the order of the columns. */
  private static List<Object[]> rowsOf(final ColumnDef[] defs, final List<ColumnInfo> items) {
    return new AbstractList<Object[]>() {
      public Object[] get(int index) {
        Object[] row = new Object[defs.length];
        for (int i = 0; i < defs.length; i++) {
          // Looked up from the item each time a row is read, not copied up front.
          row[i] = items.get(index).get(defs[i].name);
        }
        return row;
      }

      public int size() {
        // The row count follows the list's current size.
        return items.size();
      }
    };
  }
}
