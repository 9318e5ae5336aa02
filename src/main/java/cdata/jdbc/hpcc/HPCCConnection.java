/*
 * JDBC connection that runs a runtime license check with the rtk property before it hands out any
 * plain, prepared or callable statement, and then builds the statement through TableBuilder;
 * metadata comes from HPCCDatabaseMetaData with no check.
 */
package cdata.jdbc.hpcc;

import RenleRen.DriverConnection;
import RenleRen.InternalConnection;
import RenleRen.LicenseManager;
import RenleRen.TableBuilder;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class HPCCConnection extends DriverConnection implements Connection {

  public HPCCConnection(InternalConnection internalConnection) {
    super(internalConnection);
  }

  @Override public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    checkResultSetOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
    int[] days = new int[1];
    String rtk = internalConnection.getProperty("rtk");
    LicenseManager.checkRuntimeKey(14, getClass(), rtk, days);
    // The flag is cleared only after checkRuntimeKey returns normally; if that call throws, the
    // flag keeps its value and no statement is created.
    internalConnection.licenseCheckPending = false;
    return TableBuilder.createStatement(this);
  }

  @Override public DatabaseMetaData getMetaData() throws SQLException {
    return new HPCCDatabaseMetaData(this);
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException {
    int[] days = new int[1];
    String rtk = internalConnection.getProperty("rtk");
    LicenseManager.checkRuntimeKey(14, getClass(), rtk, days);
    internalConnection.licenseCheckPending = false;
      // The SQL text is logged, with 5 as the level argument, before TableBuilder receives it.
      internalConnection.log("PrepareStatement: [" + sql + "]", 5);
    return TableBuilder.prepareStatement(sql, this);
  }

  public CallableStatement prepareCall(String sql) throws SQLException {
    int[] days = new int[1];
    String rtk = internalConnection.getProperty("rtk");
    LicenseManager.checkRuntimeKey(14, getClass(), rtk, days);
    internalConnection.licenseCheckPending = false;
      // The same order as prepareStatement: license check, then flag reset, then log, then build.
      internalConnection.log("PrepareCall: [" + sql + "]", 5);
    return TableBuilder.prepareCall(sql, this);
  }
}
