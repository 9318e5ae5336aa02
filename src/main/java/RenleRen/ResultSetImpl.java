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
import java.sql.JDBCType;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * A forward-only, read-only result over rows held in memory: column names, their java.sql.Types
 * and the rows' values (text is converted to the column's type when read). It is its own
 * ResultSetMetaData.
 */
public class ResultSetImpl implements ResultSet, ResultSetMetaData, ResultSource {
  /** The statement that made this result, or null. */
  public Statement owningStatement;

  /** The description of the columns, one row each, as the service gave it (QueryExecutor). */
  public final Schema schema = new Schema();

  /** What an update gave: its count; -1 for a result with rows. */
  protected int updateCount = -1;

  /** The rows of a schema: for each column COLUMN_NAME, TYPE_NAME, COLUMN_SIZE and ISKEY. */
  public static class Schema {
    /**
     * Each row is a Hashtable keyed by the field names above; the list is empty until filled.
     */
    public final List<Hashtable> rows = new ArrayList<Hashtable>();
  }

  private final String[] columnNames;
  private final int[] columnTypes;
  private final List<Object[]> rows;
  /**
   * A 0-based index into rows: -1 before the first next, rows.size() once past the last row.
   */
  private int row = -1;
  /**
   * Set by every getObject, including those the typed getters make, so it reports the column read
   * last.
   */
  private boolean wasNull;
  /**
   * Checked only by next and getObject, and so by every typed getter; metadata and position
   * queries still answer after close.
   */
  private boolean closed;

  /**
   * The arrays and list are kept as given. columnTypes and every row must hold at least
   * columnNames.length entries, since getObject indexes all three by the same column.
   */
  public ResultSetImpl(String[] columnNames, int[] columnTypes, List<Object[]> rows) {
    this.columnNames = columnNames;
    this.columnTypes = columnTypes;
    this.rows = rows;
  }

  /** @return the java.sql.Types of a type the service's types map to (DbMetaCache.toJavaType). */
  public static int sqlTypeOf(String systemType) {
    // Null or empty gives VARCHAR, and the name is lower-cased, so "INT" maps like "int"; any
    // other name, such as "date", also gives VARCHAR.
    switch (StringUtils.isEmpty(systemType) ? "" : systemType.toLowerCase()) {
      case "int": return Types.INTEGER;
      case "long": return Types.BIGINT;
      case "double": return Types.DOUBLE;
      case "float": return Types.REAL;
      case "decimal": return Types.DECIMAL;
      case "boolean": return Types.BOOLEAN;
      default: return Types.VARCHAR;
    }
  }

  public int getUpdateCount() {
    return updateCount;
  }

  public boolean next() throws SQLException {
    checkOpen();
    // Stops at rows.size(), so further calls after the end keep returning false; on an empty
    // result the first call already returns false.
    if (row < rows.size()) {
      row++;
    }
    return row < rows.size();
  }

  public Object getObject(int columnIndex) throws SQLException {
    checkOpen();
    // Reading before the first next, or after next returned false, is an error.
    if (row < 0 || row >= rows.size()) {
      throw new SqlException("The result set has no current row.");
    }
    if (columnIndex < 1 || columnIndex > columnNames.length) {
      throw new SqlException("Column index out of range: " + columnIndex);
    }
    Object value = rows.get(row)[columnIndex - 1];
    wasNull = (value == null);
    // Values already typed, nulls and the text of VARCHAR columns come back untouched, without
    // trimming.
    if (!(value instanceof String) || columnTypes[columnIndex - 1] == Types.VARCHAR) {
      return value;
    }
    // Trimmed so that " 42 " in an INTEGER column reads as 42.
    String s = ((String) value).trim();
    try {
      switch (columnTypes[columnIndex - 1]) {
        case Types.INTEGER: return Integer.valueOf(s);
        case Types.BIGINT: return Long.valueOf(s);
        case Types.DOUBLE: return Double.valueOf(s);
        case Types.REAL: return Float.valueOf(s);
        case Types.DECIMAL: return new BigDecimal(s);
        // Only "1" or "true", in any case, give true; any other text, such as "yes", gives false
        // and never an error.
        case Types.BOOLEAN: return Boolean.valueOf(s.equals("1") || s.equalsIgnoreCase("true"));
        // Column types not listed above keep their text.
        default: return value;
      }
    }
    catch (NumberFormatException e) {
      throw new SqlException("The value [" + value + "] of column " + columnNames[columnIndex - 1] + " is not a number.");
    }
  }

  public String getString(int columnIndex) throws SQLException {
    Object value = getObject(columnIndex);
    // The converted value's text is returned, so "1" in a BOOLEAN column reads as "true".
    return (value == null) ? null : value.toString();
  }

  public int getInt(int columnIndex) throws SQLException {
    // The cast keeps the low 32 bits: 4294967297 reads as 1.
    return (int) getLong(columnIndex);
  }

  public long getLong(int columnIndex) throws SQLException {
    Object value = getObject(columnIndex);
    // Null reads as 0; use wasNull to tell it from a real 0. A Number is truncated (2.9 gives 2).
    // Text in a VARCHAR column goes to Long.parseLong, which throws NumberFormatException on
    // "1.5".
    return (value == null) ? 0 : (value instanceof Number) ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
  }

  public short getShort(int columnIndex) throws SQLException {
    // The cast keeps the low 16 bits: 65537 reads as 1.
    return (short) getLong(columnIndex);
  }

  public double getDouble(int columnIndex) throws SQLException {
    Object value = getObject(columnIndex);
    // Null reads as 0.0; VARCHAR text goes to Double.parseDouble, which throws
    // NumberFormatException on text that is not a number.
    return (value == null) ? 0 : (value instanceof Number) ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
  }

  public float getFloat(int columnIndex) throws SQLException {
    // Narrowed from double, so digits beyond float precision are lost.
    return (float) getDouble(columnIndex);
  }

  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    Object value = getObject(columnIndex);
    // Built from the value's text, so a DOUBLE 0.1 gives BigDecimal 0.1 rather than the exact
    // binary value.
    return (value == null) ? null : new BigDecimal(value.toString().trim());
  }

  public boolean getBoolean(int columnIndex) throws SQLException {
    Object value = getObject(columnIndex);
    // A Boolean from a BOOLEAN column is returned as is; anything else, null included, goes to
    // StringUtils.toBoolean as text with false as its default.
    return (value instanceof Boolean) ? (Boolean) value : StringUtils.toBoolean((value == null) ? null : value.toString(), false);
  }

  public int findColumn(String columnLabel) throws SQLException {
    // Case aside, the first column of that name wins when names repeat; the index returned is
    // 1-based.
    for (int i = 0; i < columnNames.length; i++) {
      if (columnNames[i].equalsIgnoreCase(columnLabel)) {
        return i + 1;
      }
    }
    throw new SqlException("No column named " + columnLabel + " in the result.");
  }

  /**
   * Each of these looks the name up again on every call.
   */
  public Object getObject(String columnLabel) throws SQLException { return getObject(findColumn(columnLabel)); }
  public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }
  public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }
  public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }
  public short getShort(String columnLabel) throws SQLException { return getShort(findColumn(columnLabel)); }
  public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }
  public float getFloat(String columnLabel) throws SQLException { return getFloat(findColumn(columnLabel)); }
  public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return getBigDecimal(findColumn(columnLabel)); }
  public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }

  /**
   * False until a value has been read.
   */
  public boolean wasNull() throws SQLException {
    return wasNull;
  }

  public void close() throws SQLException {
    // Only sets a flag; the rows are kept, and closing twice does no harm.
    closed = true;
  }

  public boolean isClosed() throws SQLException {
    return closed;
  }

  private void checkOpen() throws SQLException {
    if (closed) {
      throw new SqlException("The result set is closed.");
    }
  }

  public ResultSetMetaData getMetaData() throws SQLException {
    // The same object, so the metadata stays readable after close.
    return this;
  }

  public Statement getStatement() throws SQLException {
    return owningStatement;
  }

  public int getType() throws SQLException { return ResultSet.TYPE_FORWARD_ONLY; }
  public int getConcurrency() throws SQLException { return ResultSet.CONCUR_READ_ONLY; }
  public int getHoldability() throws SQLException { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
  public int getFetchDirection() throws SQLException { return ResultSet.FETCH_FORWARD; }
  /**
   * The rows are all held in memory, so the fetch size reads 0 and a new one is ignored.
   */
  public int getFetchSize() throws SQLException { return 0; }
  public void setFetchSize(int rows) throws SQLException { }
  public SQLWarning getWarnings() throws SQLException { return null; }
  public void clearWarnings() throws SQLException { }
  /**
   * 1-based; 0 before the first row and after the last.
   */
  public int getRow() throws SQLException { return (row >= 0 && row < rows.size()) ? row + 1 : 0; }
  /**
   * These four all answer false for an empty result.
   */
  public boolean isBeforeFirst() throws SQLException { return row < 0 && !rows.isEmpty(); }
  public boolean isAfterLast() throws SQLException { return row >= rows.size() && !rows.isEmpty(); }
  public boolean isFirst() throws SQLException { return row == 0 && !rows.isEmpty(); }
  public boolean isLast() throws SQLException { return row == rows.size() - 1 && !rows.isEmpty(); }

  public int getColumnCount() throws SQLException { return columnNames.length; }
  /**
   * Column is 1-based. Unlike getObject, it is not checked here, so a bad index throws
   * ArrayIndexOutOfBoundsException.
   */
  public String getColumnName(int column) throws SQLException { return columnNames[column - 1]; }
  public String getColumnLabel(int column) throws SQLException { return columnNames[column - 1]; }
  public int getColumnType(int column) throws SQLException { return columnTypes[column - 1]; }
  /**
   * JDBCType.valueOf throws IllegalArgumentException for a code JDBCType does not know.
   */
  public String getColumnTypeName(int column) throws SQLException { return JDBCType.valueOf(columnTypes[column - 1]).getName(); }
  public int isNullable(int column) throws SQLException { return ResultSetMetaData.columnNullableUnknown; }
  public boolean isReadOnly(int column) throws SQLException { return true; }

  /**
   * Only ResultSet, ResultSetMetaData, ResultSource and the types they extend match.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    throw new SqlException("Not a wrapper for " + iface.getName());
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }

  /**
   * Every method from here on throws what MessageUtil.unsupported returns.
   */
  public byte getByte(int a) throws SQLException { throw unsupported(); }
  public BigDecimal getBigDecimal(int a, int b) throws SQLException { throw unsupported(); }
  public byte[] getBytes(int a) throws SQLException { throw unsupported(); }
  public Date getDate(int a) throws SQLException { throw unsupported(); }
  public Time getTime(int a) throws SQLException { throw unsupported(); }
  public Timestamp getTimestamp(int a) throws SQLException { throw unsupported(); }
  public InputStream getAsciiStream(int a) throws SQLException { throw unsupported(); }
  public InputStream getUnicodeStream(int a) throws SQLException { throw unsupported(); }
  public InputStream getBinaryStream(int a) throws SQLException { throw unsupported(); }
  public byte getByte(String a) throws SQLException { throw unsupported(); }
  public BigDecimal getBigDecimal(String a, int b) throws SQLException { throw unsupported(); }
  public byte[] getBytes(String a) throws SQLException { throw unsupported(); }
  public Date getDate(String a) throws SQLException { throw unsupported(); }
  public Time getTime(String a) throws SQLException { throw unsupported(); }
  public Timestamp getTimestamp(String a) throws SQLException { throw unsupported(); }
  public InputStream getAsciiStream(String a) throws SQLException { throw unsupported(); }
  public InputStream getUnicodeStream(String a) throws SQLException { throw unsupported(); }
  public InputStream getBinaryStream(String a) throws SQLException { throw unsupported(); }
  public String getCursorName() throws SQLException { throw unsupported(); }
  public Reader getCharacterStream(int a) throws SQLException { throw unsupported(); }
  public Reader getCharacterStream(String a) throws SQLException { throw unsupported(); }
  public void beforeFirst() throws SQLException { throw unsupported(); }
  public void afterLast() throws SQLException { throw unsupported(); }
  public boolean first() throws SQLException { throw unsupported(); }
  public boolean last() throws SQLException { throw unsupported(); }
  public boolean absolute(int a) throws SQLException { throw unsupported(); }
  public boolean relative(int a) throws SQLException { throw unsupported(); }
  public boolean previous() throws SQLException { throw unsupported(); }
  public void setFetchDirection(int a) throws SQLException { throw unsupported(); }
  public boolean rowUpdated() throws SQLException { throw unsupported(); }
  public boolean rowInserted() throws SQLException { throw unsupported(); }
  public boolean rowDeleted() throws SQLException { throw unsupported(); }
  public void updateNull(int a) throws SQLException { throw unsupported(); }
  public void updateBoolean(int a, boolean b) throws SQLException { throw unsupported(); }
  public void updateByte(int a, byte b) throws SQLException { throw unsupported(); }
  public void updateShort(int a, short b) throws SQLException { throw unsupported(); }
  public void updateInt(int a, int b) throws SQLException { throw unsupported(); }
  public void updateLong(int a, long b) throws SQLException { throw unsupported(); }
  public void updateFloat(int a, float b) throws SQLException { throw unsupported(); }
  public void updateDouble(int a, double b) throws SQLException { throw unsupported(); }
  public void updateBigDecimal(int a, BigDecimal b) throws SQLException { throw unsupported(); }
  public void updateString(int a, String b) throws SQLException { throw unsupported(); }
  public void updateBytes(int a, byte[] b) throws SQLException { throw unsupported(); }
  public void updateDate(int a, Date b) throws SQLException { throw unsupported(); }
  public void updateTime(int a, Time b) throws SQLException { throw unsupported(); }
  public void updateTimestamp(int a, Timestamp b) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(int a, Reader b, int c) throws SQLException { throw unsupported(); }
  public void updateObject(int a, Object b, int c) throws SQLException { throw unsupported(); }
  public void updateObject(int a, Object b) throws SQLException { throw unsupported(); }
  public void updateNull(String a) throws SQLException { throw unsupported(); }
  public void updateBoolean(String a, boolean b) throws SQLException { throw unsupported(); }
  public void updateByte(String a, byte b) throws SQLException { throw unsupported(); }
  public void updateShort(String a, short b) throws SQLException { throw unsupported(); }
  public void updateInt(String a, int b) throws SQLException { throw unsupported(); }
  public void updateLong(String a, long b) throws SQLException { throw unsupported(); }
  public void updateFloat(String a, float b) throws SQLException { throw unsupported(); }
  public void updateDouble(String a, double b) throws SQLException { throw unsupported(); }
  public void updateBigDecimal(String a, BigDecimal b) throws SQLException { throw unsupported(); }
  public void updateString(String a, String b) throws SQLException { throw unsupported(); }
  public void updateBytes(String a, byte[] b) throws SQLException { throw unsupported(); }
  public void updateDate(String a, Date b) throws SQLException { throw unsupported(); }
  public void updateTime(String a, Time b) throws SQLException { throw unsupported(); }
  public void updateTimestamp(String a, Timestamp b) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(String a, InputStream b, int c) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(String a, InputStream b, int c) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(String a, Reader b, int c) throws SQLException { throw unsupported(); }
  public void updateObject(String a, Object b, int c) throws SQLException { throw unsupported(); }
  public void updateObject(String a, Object b) throws SQLException { throw unsupported(); }
  public void insertRow() throws SQLException { throw unsupported(); }
  public void updateRow() throws SQLException { throw unsupported(); }
  public void deleteRow() throws SQLException { throw unsupported(); }
  public void refreshRow() throws SQLException { throw unsupported(); }
  public void cancelRowUpdates() throws SQLException { throw unsupported(); }
  public void moveToInsertRow() throws SQLException { throw unsupported(); }
  public void moveToCurrentRow() throws SQLException { throw unsupported(); }
  public Object getObject(int a, Map<String, Class<?>> b) throws SQLException { throw unsupported(); }
  public Ref getRef(int a) throws SQLException { throw unsupported(); }
  public Blob getBlob(int a) throws SQLException { throw unsupported(); }
  public Clob getClob(int a) throws SQLException { throw unsupported(); }
  public Array getArray(int a) throws SQLException { throw unsupported(); }
  public Object getObject(String a, Map<String, Class<?>> b) throws SQLException { throw unsupported(); }
  public Ref getRef(String a) throws SQLException { throw unsupported(); }
  public Blob getBlob(String a) throws SQLException { throw unsupported(); }
  public Clob getClob(String a) throws SQLException { throw unsupported(); }
  public Array getArray(String a) throws SQLException { throw unsupported(); }
  public Date getDate(int a, Calendar b) throws SQLException { throw unsupported(); }
  public Date getDate(String a, Calendar b) throws SQLException { throw unsupported(); }
  public Time getTime(int a, Calendar b) throws SQLException { throw unsupported(); }
  public Time getTime(String a, Calendar b) throws SQLException { throw unsupported(); }
  public Timestamp getTimestamp(int a, Calendar b) throws SQLException { throw unsupported(); }
  public Timestamp getTimestamp(String a, Calendar b) throws SQLException { throw unsupported(); }
  public URL getURL(int a) throws SQLException { throw unsupported(); }
  public URL getURL(String a) throws SQLException { throw unsupported(); }
  public void updateRef(int a, Ref b) throws SQLException { throw unsupported(); }
  public void updateRef(String a, Ref b) throws SQLException { throw unsupported(); }
  public void updateBlob(int a, Blob b) throws SQLException { throw unsupported(); }
  public void updateBlob(String a, Blob b) throws SQLException { throw unsupported(); }
  public void updateClob(int a, Clob b) throws SQLException { throw unsupported(); }
  public void updateClob(String a, Clob b) throws SQLException { throw unsupported(); }
  public void updateArray(int a, Array b) throws SQLException { throw unsupported(); }
  public void updateArray(String a, Array b) throws SQLException { throw unsupported(); }
  public RowId getRowId(int a) throws SQLException { throw unsupported(); }
  public RowId getRowId(String a) throws SQLException { throw unsupported(); }
  public void updateRowId(int a, RowId b) throws SQLException { throw unsupported(); }
  public void updateRowId(String a, RowId b) throws SQLException { throw unsupported(); }
  public void updateNString(int a, String b) throws SQLException { throw unsupported(); }
  public void updateNString(String a, String b) throws SQLException { throw unsupported(); }
  public void updateNClob(int a, NClob b) throws SQLException { throw unsupported(); }
  public void updateNClob(String a, NClob b) throws SQLException { throw unsupported(); }
  public NClob getNClob(int a) throws SQLException { throw unsupported(); }
  public NClob getNClob(String a) throws SQLException { throw unsupported(); }
  public SQLXML getSQLXML(int a) throws SQLException { throw unsupported(); }
  public SQLXML getSQLXML(String a) throws SQLException { throw unsupported(); }
  public void updateSQLXML(int a, SQLXML b) throws SQLException { throw unsupported(); }
  public void updateSQLXML(String a, SQLXML b) throws SQLException { throw unsupported(); }
  public String getNString(int a) throws SQLException { throw unsupported(); }
  public String getNString(String a) throws SQLException { throw unsupported(); }
  public Reader getNCharacterStream(int a) throws SQLException { throw unsupported(); }
  public Reader getNCharacterStream(String a) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(int a, Reader b, long c) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(String a, Reader b, long c) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(int a, Reader b, long c) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(String a, Reader b, long c) throws SQLException { throw unsupported(); }
  public void updateBlob(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
  public void updateBlob(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
  public void updateClob(int a, Reader b, long c) throws SQLException { throw unsupported(); }
  public void updateClob(String a, Reader b, long c) throws SQLException { throw unsupported(); }
  public void updateNClob(int a, Reader b, long c) throws SQLException { throw unsupported(); }
  public void updateNClob(String a, Reader b, long c) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(int a, Reader b) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(String a, Reader b) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(int a, InputStream b) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(int a, InputStream b) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(int a, Reader b) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(String a, InputStream b) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(String a, InputStream b) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(String a, Reader b) throws SQLException { throw unsupported(); }
  public void updateBlob(int a, InputStream b) throws SQLException { throw unsupported(); }
  public void updateBlob(String a, InputStream b) throws SQLException { throw unsupported(); }
  public void updateClob(int a, Reader b) throws SQLException { throw unsupported(); }
  public void updateClob(String a, Reader b) throws SQLException { throw unsupported(); }
  public void updateNClob(int a, Reader b) throws SQLException { throw unsupported(); }
  public void updateNClob(String a, Reader b) throws SQLException { throw unsupported(); }
  public <T> T getObject(int a, Class<T> b) throws SQLException { throw unsupported(); }
  public <T> T getObject(String a, Class<T> b) throws SQLException { throw unsupported(); }
  public boolean isAutoIncrement(int a) throws SQLException { throw unsupported(); }
  public boolean isCaseSensitive(int a) throws SQLException { throw unsupported(); }
  public boolean isSearchable(int a) throws SQLException { throw unsupported(); }
  public boolean isCurrency(int a) throws SQLException { throw unsupported(); }
  public boolean isSigned(int a) throws SQLException { throw unsupported(); }
  public int getColumnDisplaySize(int a) throws SQLException { throw unsupported(); }
  public String getSchemaName(int a) throws SQLException { throw unsupported(); }
  public int getPrecision(int a) throws SQLException { throw unsupported(); }
  public int getScale(int a) throws SQLException { throw unsupported(); }
  public String getTableName(int a) throws SQLException { throw unsupported(); }
  public String getCatalogName(int a) throws SQLException { throw unsupported(); }
  public boolean isWritable(int a) throws SQLException { throw unsupported(); }
  public boolean isDefinitelyWritable(int a) throws SQLException { throw unsupported(); }
  public String getColumnClassName(int a) throws SQLException { throw unsupported(); }
}
