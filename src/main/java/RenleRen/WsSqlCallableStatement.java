package RenleRen;

import static RenleRen.MessageUtil.unsupported;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A CALL of a procedure of the service, run through the same executor as any statement: its ?
 * markers take the values set by position, and its rows are the procedure's result. The service's
 * procedures answer rows only, so there are no OUT parameters, nor parameters by name.
 */
public class WsSqlCallableStatement extends WsSqlPreparedStatement implements CallableStatement {
	/**
	 * The SQL text goes to the prepared statement unchanged.
	 */
	public WsSqlCallableStatement(String sql, DriverConnection driverConnection) {
		super(sql, driverConnection);
	}

	/**
	 * Every getter throws. The procedure's rows come back through the result set of the inherited
	 * execute methods, never as OUT values.
	 */
	public Array getArray(String a) throws SQLException { throw unsupported(); }
	public Array getArray(int a) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(String a) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(int a) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(int a, int b) throws SQLException { throw unsupported(); }
	public Blob getBlob(String a) throws SQLException { throw unsupported(); }
	public Blob getBlob(int a) throws SQLException { throw unsupported(); }
	public boolean getBoolean(String a) throws SQLException { throw unsupported(); }
	public boolean getBoolean(int a) throws SQLException { throw unsupported(); }
	public byte[] getBytes(String a) throws SQLException { throw unsupported(); }
	public byte[] getBytes(int a) throws SQLException { throw unsupported(); }
	public byte getByte(String a) throws SQLException { throw unsupported(); }
	public byte getByte(int a) throws SQLException { throw unsupported(); }
	public Reader getCharacterStream(String a) throws SQLException { throw unsupported(); }
	public Reader getCharacterStream(int a) throws SQLException { throw unsupported(); }
	public Clob getClob(String a) throws SQLException { throw unsupported(); }
	public Clob getClob(int a) throws SQLException { throw unsupported(); }
	public Date getDate(String a) throws SQLException { throw unsupported(); }
	public Date getDate(String a, Calendar b) throws SQLException { throw unsupported(); }
	public Date getDate(int a) throws SQLException { throw unsupported(); }
	public Date getDate(int a, Calendar b) throws SQLException { throw unsupported(); }
	public double getDouble(String a) throws SQLException { throw unsupported(); }
	public double getDouble(int a) throws SQLException { throw unsupported(); }
	public float getFloat(String a) throws SQLException { throw unsupported(); }
	public float getFloat(int a) throws SQLException { throw unsupported(); }
	public int getInt(String a) throws SQLException { throw unsupported(); }
	public int getInt(int a) throws SQLException { throw unsupported(); }
	public long getLong(String a) throws SQLException { throw unsupported(); }
	public long getLong(int a) throws SQLException { throw unsupported(); }
	public Reader getNCharacterStream(String a) throws SQLException { throw unsupported(); }
	public Reader getNCharacterStream(int a) throws SQLException { throw unsupported(); }
	public NClob getNClob(String a) throws SQLException { throw unsupported(); }
	public NClob getNClob(int a) throws SQLException { throw unsupported(); }
	public String getNString(String a) throws SQLException { throw unsupported(); }
	public String getNString(int a) throws SQLException { throw unsupported(); }
	public <T> T getObject(String a, Class<T> b) throws SQLException { throw unsupported(); }
	public <T> T getObject(int a, Class<T> b) throws SQLException { throw unsupported(); }
	public Object getObject(String a) throws SQLException { throw unsupported(); }
	public Object getObject(String a, Map b) throws SQLException { throw unsupported(); }
	public Object getObject(int a) throws SQLException { throw unsupported(); }
	public Object getObject(int a, Map b) throws SQLException { throw unsupported(); }
	public Ref getRef(String a) throws SQLException { throw unsupported(); }
	public Ref getRef(int a) throws SQLException { throw unsupported(); }
	public RowId getRowId(String a) throws SQLException { throw unsupported(); }
	public RowId getRowId(int a) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(String a) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(int a) throws SQLException { throw unsupported(); }
	public short getShort(String a) throws SQLException { throw unsupported(); }
	public short getShort(int a) throws SQLException { throw unsupported(); }
	public String getString(String a) throws SQLException { throw unsupported(); }
	public String getString(int a) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(String a) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(String a, Calendar b) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(int a) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(int a, Calendar b) throws SQLException { throw unsupported(); }
	public Time getTime(String a) throws SQLException { throw unsupported(); }
	public Time getTime(String a, Calendar b) throws SQLException { throw unsupported(); }
	public Time getTime(int a) throws SQLException { throw unsupported(); }
	public Time getTime(int a, Calendar b) throws SQLException { throw unsupported(); }
	public URL getURL(String a) throws SQLException { throw unsupported(); }
	public URL getURL(int a) throws SQLException { throw unsupported(); }
	/**
	 * OUT parameters are refused because the procedures answer rows only.
	 */
	public void registerOutParameter(String a, int b) throws SQLException { throw unsupported(); }
	public void registerOutParameter(String a, int b, String c) throws SQLException { throw unsupported(); }
	public void registerOutParameter(String a, int b, int c) throws SQLException { throw unsupported(); }
	public void registerOutParameter(int a, int b) throws SQLException { throw unsupported(); }
	public void registerOutParameter(int a, int b, String c) throws SQLException { throw unsupported(); }
	public void registerOutParameter(int a, int b, int c) throws SQLException { throw unsupported(); }
	/**
	 * Setting by name is refused, and values bind only by position through the inherited setters.
	 */
	public void setAsciiStream(String a, InputStream b) throws SQLException { throw unsupported(); }
	public void setAsciiStream(String a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void setAsciiStream(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void setBigDecimal(String a, BigDecimal b) throws SQLException { throw unsupported(); }
	public void setBinaryStream(String a, InputStream b) throws SQLException { throw unsupported(); }
	public void setBinaryStream(String a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void setBinaryStream(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void setBlob(String a, Blob b) throws SQLException { throw unsupported(); }
	public void setBlob(String a, InputStream b) throws SQLException { throw unsupported(); }
	public void setBlob(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void setBoolean(String a, boolean b) throws SQLException { throw unsupported(); }
	public void setBytes(String a, byte[] b) throws SQLException { throw unsupported(); }
	public void setByte(String a, byte b) throws SQLException { throw unsupported(); }
	public void setCharacterStream(String a, Reader b) throws SQLException { throw unsupported(); }
	public void setCharacterStream(String a, Reader b, int c) throws SQLException { throw unsupported(); }
	public void setCharacterStream(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void setClob(String a, Clob b) throws SQLException { throw unsupported(); }
	public void setClob(String a, Reader b) throws SQLException { throw unsupported(); }
	public void setClob(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void setDate(String a, Date b) throws SQLException { throw unsupported(); }
	public void setDate(String a, Date b, Calendar c) throws SQLException { throw unsupported(); }
	public void setDouble(String a, double b) throws SQLException { throw unsupported(); }
	public void setFloat(String a, float b) throws SQLException { throw unsupported(); }
	public void setInt(String a, int b) throws SQLException { throw unsupported(); }
	public void setLong(String a, long b) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(String a, Reader b) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void setNClob(String a, NClob b) throws SQLException { throw unsupported(); }
	public void setNClob(String a, Reader b) throws SQLException { throw unsupported(); }
	public void setNClob(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void setNString(String a, String b) throws SQLException { throw unsupported(); }
	public void setNull(String a, int b) throws SQLException { throw unsupported(); }
	public void setNull(String a, int b, String c) throws SQLException { throw unsupported(); }
	public void setObject(String a, Object b) throws SQLException { throw unsupported(); }
	public void setObject(String a, Object b, int c) throws SQLException { throw unsupported(); }
	public void setObject(String a, Object b, int c, int d) throws SQLException { throw unsupported(); }
	public void setRowId(String a, RowId b) throws SQLException { throw unsupported(); }
	public void setSQLXML(String a, SQLXML b) throws SQLException { throw unsupported(); }
	public void setShort(String a, short b) throws SQLException { throw unsupported(); }
	public void setString(String a, String b) throws SQLException { throw unsupported(); }
	public void setTimestamp(String a, Timestamp b) throws SQLException { throw unsupported(); }
	public void setTimestamp(String a, Timestamp b, Calendar c) throws SQLException { throw unsupported(); }
	public void setTime(String a, Time b) throws SQLException { throw unsupported(); }
	public void setTime(String a, Time b, Calendar c) throws SQLException { throw unsupported(); }
	public void setURL(String a, URL b) throws SQLException { throw unsupported(); }
	/**
	 * wasNull describes the last getter call, and since every getter throws, it throws too.
	 */
	public boolean wasNull() throws SQLException { throw unsupported(); }
}
