package RenleRen;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Takes the Table records of a GetDBMetaData answer and files the columns of each table, one
 * ColumnInfo (tablename, columnname, columntype) a column, under the upper-cased table name.
 */
public class XmlRowHandler {
    private final Hashtable<String,Vector> tables;

    public XmlRowHandler(Hashtable<String,Vector> tables) {
        this.tables = tables;
    }

    public void addRecord(ColumnInfo table) {
        String tableName = table.get("name");
        // Records without a table name are skipped.
        if (StringUtils.isEmpty(tableName)) {
            return;
        }
        Vector columns = new Vector();
        // Columns are read in order until the first index with no name. A missing type is stored
        // as get returns it.
        for (int i = 0; table.get(column(i) + "_name") != null; i++) {
            ColumnInfo info = new ColumnInfo();
            info.set("tablename", tableName);
            info.set("columnname", table.get(column(i) + "_name"));
            info.set("columntype", table.get(column(i) + "_type"));
            columns.add(info);
        }
        // A later table whose name differs only in case replaces the earlier one's columns.
        tables.put(tableName.toUpperCase(), columns);
    }

    private static String column(int i) {
        return (i == 0) ? "columns_column" : "columns_column_" + i;
    }
}
