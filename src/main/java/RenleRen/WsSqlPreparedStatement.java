package RenleRen;

import static RenleRen.MessageUtil.unsupported;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A statement of one SQL text whose ? markers take, in order, the values set when it runs: the
 * service prepares the SQL and runs it with them. Values are sent as text; streams, large objects
 * and batches are not supported.
 */
public class WsSqlPreparedStatement extends WsSqlStatement implements PreparedStatement {
	protected final String sql;

	public WsSqlPreparedStatement(String sql, DriverConnection driverConnection) {
		super(driverConnection);
		this.sql = sql;
	}

	private void set(int index, Object value) {
		// The index is stored as JDBC gives it, counting from 1, and the boxed value is kept as
		// given until it is sent as text.
		executor.getParameters().put(index, value);
	}

	public void clearParameters() throws SQLException { super.clearParameters(); }
	/**
	 * Runs the SQL given at construction through the inherited methods, with the parameters held
	 * by the executor.
	 */
	public ResultSet executeQuery() throws SQLException { return executeQuery(sql); }
	public int executeUpdate() throws SQLException { return executeUpdate(sql); }
	public boolean execute() throws SQLException { return execute(sql); }
	/**
	 * JDBC allows null here, and no column information is produced before the statement runs.
	 */
	public ResultSetMetaData getMetaData() throws SQLException { return null; }

	/**
	 * Batches are not supported, so only one set of parameters exists at a time.
	 */
	public void addBatch() throws SQLException { throw unsupported(); }
	public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported(); }
	public void setArray(int a, Array b) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void setBigDecimal(int a, BigDecimal b) throws SQLException { set(a, b); }
	public void setBinaryStream(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void setBlob(int a, Blob b) throws SQLException { throw unsupported(); }
	public void setBlob(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void setBlob(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void setBoolean(int a, boolean b) throws SQLException { set(a, b); }
	public void setBytes(int a, byte[] b) throws SQLException { throw unsupported(); }
	public void setByte(int a, byte b) throws SQLException { set(a, b); }
	public void setCharacterStream(int a, Reader b) throws SQLException { throw unsupported(); }
	public void setCharacterStream(int a, Reader b, int c) throws SQLException { throw unsupported(); }
	public void setCharacterStream(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void setClob(int a, Clob b) throws SQLException { throw unsupported(); }
	public void setClob(int a, Reader b) throws SQLException { throw unsupported(); }
	public void setClob(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void setDate(int a, Date b) throws SQLException { set(a, b); }
	/**
	 * The calendar is ignored, and the value is stored as given.
	 */
	public void setDate(int a, Date b, Calendar c) throws SQLException { set(a, b); }
	public void setDouble(int a, double b) throws SQLException { set(a, b); }
	public void setFloat(int a, float b) throws SQLException { set(a, b); }
	public void setInt(int a, int b) throws SQLException { set(a, b); }
	public void setLong(int a, long b) throws SQLException { set(a, b); }
	public void setNCharacterStream(int a, Reader b) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void setNClob(int a, NClob b) throws SQLException { throw unsupported(); }
	public void setNClob(int a, Reader b) throws SQLException { throw unsupported(); }
	public void setNClob(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void setNString(int a, String b) throws SQLException { set(a, b); }
	/**
	 * The SQL type is ignored, and null is stored for the index.
	 */
	public void setNull(int a, int b) throws SQLException { set(a, null); }
	public void setNull(int a, int b, String c) throws SQLException { set(a, null); }
	public void setObject(int a, Object b) throws SQLException { set(a, b); }
	/**
	 * The target type and scale are ignored, and the object is stored as given.
	 */
	public void setObject(int a, Object b, int c) throws SQLException { set(a, b); }
	public void setObject(int a, Object b, int c, int d) throws SQLException { set(a, b); }
	public void setRef(int a, Ref b) throws SQLException { throw unsupported(); }
	public void setRowId(int a, RowId b) throws SQLException { throw unsupported(); }
	public void setSQLXML(int a, SQLXML b) throws SQLException { throw unsupported(); }
	public void setShort(int a, short b) throws SQLException { set(a, b); }
	public void setString(int a, String b) throws SQLException { set(a, b); }
	public void setTimestamp(int a, Timestamp b) throws SQLException { set(a, b); }
	public void setTimestamp(int a, Timestamp b, Calendar c) throws SQLException { set(a, b); }
	public void setTime(int a, Time b) throws SQLException { set(a, b); }
	public void setTime(int a, Time b, Calendar c) throws SQLException { set(a, b); }
	public void setURL(int a, URL b) throws SQLException { set(a, b); }
	public void setUnicodeStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
}
