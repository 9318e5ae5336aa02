package RenleRen;

import cdata.jdbc.hpcc.HPCCConnection;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/** Makes the driver's JDBC objects. */
public class TableBuilder {
  public static HPCCConnection createConnection(InternalConnection internalConnection) {
    return new HPCCConnection(internalConnection);
  }

  public static Statement createStatement(DriverConnection connection) throws SQLException {
    return new WsSqlStatement(connection);
  }

  public static PreparedStatement prepareStatement(String sql, DriverConnection connection) throws SQLException {
    return new WsSqlPreparedStatement(sql, connection);
  }

  public static CallableStatement prepareCall(String sql, DriverConnection connection) throws SQLException {
    return new WsSqlCallableStatement(sql, connection);
  }

  /** A table of the columns given whose rows take the values in turn, one value a column. */
  public static MetadataTable build(String[] values, ColumnDef[] columns, String tableName) {
    java.util.List<ColumnInfo> rows = new java.util.ArrayList<ColumnInfo>();
    // Only whole rows are built, and leftover values are dropped. For example, 7 values over 3
    // columns give 2 rows.
    for (int i = 0; i + columns.length <= values.length; i += columns.length) {
      ColumnInfo row = new ColumnInfo();
      for (int c = 0; c < columns.length; c++) {
        row.set(columns[c].name, values[i + c]);
      }
      rows.add(row);
    }
    return new MetadataTable(columns, rows, tableName);
  }
}
