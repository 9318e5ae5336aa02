package RenleRen;

import static RenleRen.MessageUtil.unsupported;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A java.sql.Connection over one InternalConnection. The statement factories and the metadata are
 * the driver's own (a subclass).
 */
public abstract class DriverConnection implements Connection {
  public final InternalConnection internalConnection;

  private boolean autoCommit = true;

  public DriverConnection(InternalConnection internalConnection) {
    this.internalConnection = internalConnection;
  }

  /** Results are forward-only and read-only, and close at commit; other options are refused. */
  protected void checkResultSetOptions(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    // All three must match. The shorter createStatement forms fill in the supported values, so
    // they always pass.
    if (resultSetType != ResultSet.TYPE_FORWARD_ONLY || resultSetConcurrency != ResultSet.CONCUR_READ_ONLY
        || resultSetHoldability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
      throw new SQLFeatureNotSupportedException("Only forward-only, read-only result sets that close at commit are supported.");
    }
  }

  public Statement createStatement() throws SQLException {
    return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    return createStatement(resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
  }

  public void close() throws SQLException {
    // Closing is left wholly to the internal connection.
    internalConnection.close();
  }

  public boolean isClosed() throws SQLException {
    return internalConnection.isClosed();
  }

  /** The service runs each statement on its own: the flag is kept for the caller, nothing is held back. */
  public void setAutoCommit(boolean autoCommit) throws SQLException {
    // Only stored: commit and rollback throw whatever this flag says.
    this.autoCommit = autoCommit;
  }

  public boolean getAutoCommit() throws SQLException {
    return autoCommit;
  }

  public void setReadOnly(boolean readOnly) throws SQLException {
    // Stored as "true" or "false" under "Readonly"; isReadOnly reads it back, with false as the
    // default passed to toBoolean.
    internalConnection.setProperty("Readonly", Boolean.toString(readOnly));
  }

  public boolean isReadOnly() throws SQLException {
    return StringUtils.toBoolean(internalConnection.getProperty("Readonly"), false);
  }

  public int getTransactionIsolation() throws SQLException {
    // Reports no transactions, in line with commit and rollback being refused.
    return Connection.TRANSACTION_NONE;
  }

  public int getHoldability() throws SQLException {
    return ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Unwraps only to types this object itself implements; there is no inner object.
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    throw new SqlException("Not a wrapper for " + iface.getName());
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }

  public String nativeSQL(String a) throws SQLException { throw unsupported(); }
  public void commit() throws SQLException { throw unsupported(); }
  public void rollback() throws SQLException { throw unsupported(); }
  public void setCatalog(String a) throws SQLException { throw unsupported(); }
  /**
   * The getters of catalog and warnings answer null or do nothing instead of throwing, while the
   * setters below throw.
   */
  public String getCatalog() throws SQLException { return null; }
  public void setTransactionIsolation(int a) throws SQLException { throw unsupported(); }
  public SQLWarning getWarnings() throws SQLException { return null; }
  public void clearWarnings() throws SQLException { }
  public PreparedStatement prepareStatement(String a, int b, int c) throws SQLException { throw unsupported(); }
  public CallableStatement prepareCall(String a, int b, int c) throws SQLException { throw unsupported(); }
  public Map<String, Class<?>> getTypeMap() throws SQLException { throw unsupported(); }
  public void setTypeMap(Map<String, Class<?>> a) throws SQLException { throw unsupported(); }
  public void setHoldability(int a) throws SQLException { throw unsupported(); }
  public Savepoint setSavepoint() throws SQLException { throw unsupported(); }
  public Savepoint setSavepoint(String a) throws SQLException { throw unsupported(); }
  public void rollback(Savepoint a) throws SQLException { throw unsupported(); }
  public void releaseSavepoint(Savepoint a) throws SQLException { throw unsupported(); }
  public PreparedStatement prepareStatement(String a, int b, int c, int d) throws SQLException { throw unsupported(); }
  public CallableStatement prepareCall(String a, int b, int c, int d) throws SQLException { throw unsupported(); }
  public PreparedStatement prepareStatement(String a, int b) throws SQLException { throw unsupported(); }
  public PreparedStatement prepareStatement(String a, int[] b) throws SQLException { throw unsupported(); }
  public PreparedStatement prepareStatement(String a, String[] b) throws SQLException { throw unsupported(); }
  public Clob createClob() throws SQLException { throw unsupported(); }
  public Blob createBlob() throws SQLException { throw unsupported(); }
  public NClob createNClob() throws SQLException { throw unsupported(); }
  public SQLXML createSQLXML() throws SQLException { throw unsupported(); }
  public boolean isValid(int a) throws SQLException { throw unsupported(); }
  /**
   * The signature allows only SQLClientInfoException here, so the shared unsupported() is not
   * used.
   */
  public void setClientInfo(String a, String b) throws SQLClientInfoException { throw new SQLClientInfoException(); }
  public void setClientInfo(Properties a) throws SQLClientInfoException { throw new SQLClientInfoException(); }
  public String getClientInfo(String a) throws SQLException { throw unsupported(); }
  public Properties getClientInfo() throws SQLException { throw unsupported(); }
  public Array createArrayOf(String a, Object[] b) throws SQLException { throw unsupported(); }
  public Struct createStruct(String a, Object[] b) throws SQLException { throw unsupported(); }
  public void setSchema(String a) throws SQLException { throw unsupported(); }
  public String getSchema() throws SQLException { throw unsupported(); }
  public void abort(Executor a) throws SQLException { throw unsupported(); }
  public void setNetworkTimeout(Executor a, int b) throws SQLException { throw unsupported(); }
  public int getNetworkTimeout() throws SQLException { throw unsupported(); }
}
