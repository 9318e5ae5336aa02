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
}
