/*
 * Reports a fixed product name, a fixed product version and driver version 15.0 for this driver's
 * connections; every other metadata answer comes from BaseDatabaseMetaData.
 */
package cdata.jdbc.hpcc;

import RenleRen.BaseDatabaseMetaData;
import RenleRen.DriverConnection;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class HPCCDatabaseMetaData extends BaseDatabaseMetaData implements DatabaseMetaData {

  public HPCCDatabaseMetaData(DriverConnection driverConnection) {
    super(driverConnection);
  }

  @Override public String getDatabaseProductName() throws SQLException {
    return "Northwind JDBC Driver for HPCC 2015";
  }

  @Override public String getDatabaseProductVersion() throws SQLException {
    // The product version is a full build string, while getDriverVersion reports only 15.0.
    return "15.0.5816";
  }

  /**
   * Reports 15.0, as the driver's own getMajorVersion and getMinorVersion do.
   */
  @Override public int getDriverMajorVersion() {
    return 15;
  }

  @Override public int getDriverMinorVersion() {
    return 0;
  }

  @Override public String getDriverVersion() throws SQLException {
    return "15.0";
  }
}
