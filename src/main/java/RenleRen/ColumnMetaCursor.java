package RenleRen;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

class ColumnMetaCursor implements RowSource
{

    private ResultSetImpl resultSet;

    private List<Hashtable> rows;

    private SelectClause connection;

    private long offset;

    public ColumnMetaCursor(SelectClause connection, ResultSource rs, long clockOffset) throws CursorException
    {
        if (!(rs instanceof ResultSetImpl))
        {
            throw new CursorException(20, ErrorMessages.WRONG_RESULT_TYPE);
        }
        this.connection = connection;
        resultSet = (ResultSetImpl) rs;
        rows = resultSet.schema.rows;
        offset = clockOffset;
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public void fillColumn(int row, ColumnDescriptor x) throws CursorException
    {
        
        Hashtable cols = rows.get(row);

        try
        {
            
            // clear the name when it starts with the base column name
            String baseName = (String)cols.get("BASE_COLUMN_NAME");
            // A column name that starts with the upper-cased base column name is reported as
            // empty. The comparison upper-cases only the column name.
            if (baseName != null && StringCheck.hasText(baseName))
            {
            	if ( ((String)cols.get("COLUMN_NAME")).toUpperCase().startsWith(baseName) )
                	x.name = "";
            	else
            	    x.name = (String)cols.get("COLUMN_NAME");
            }
            else
            {
            	x.name = (String)cols.get("COLUMN_NAME");
            }
            String dataTypeName = (String) cols.get("TYPE_NAME");
            // A missing or unparsable size falls back to 2000, and the precision falls back to the
            // precision the descriptor already held.
            int dataTypeLength = StringUtils.toInt(
                            (String) cols.get("COLUMN_SIZE"), 2000);
            // Precision and scale are cut to a byte, so values above 127 wrap around.
            byte dataTypePrecision = (byte) StringUtils.toInt(
                            (String) cols.get("NUMERICPRECISION"), x.precision);
            byte dataTypeScale = (byte) StringUtils
                            .toInt((String) cols.get("NUMERICSCALE"), 0);
            // The NULLABLE value is passed on as isRequired and is also stored as nullable; a
            // missing value counts as true.
            boolean isRequired = StringUtils
                            .toBoolean((String) cols.get("NULLABLE"), true);
            TypeInfo ti = TypeMapper.resolve(dataTypeName, offset,
                            dataTypeLength, dataTypePrecision, dataTypeScale, isRequired);
            x.dataType = ti.dataType;
            x.precision = ti.precision;
            x.columnSize = ti.columnSize;
            x.scale = ti.scale;
            x.nullable = isRequired;
            x.readOnly = StringUtils.toBoolean((String)cols.get("ISREADONLY"), false);
            x.key = StringUtils.toBoolean((String)cols.get("ISKEY"), false);
        }
        catch (DataException rtde)
        {
            throw new CursorException(20, ErrorUtils
                            .messageOf(rtde));
        }
    }

    public boolean next()
    {
        try
        {
            return resultSet.next();
        }
        catch (Exception ex)
        {
            throw new CursorException(20, ErrorUtils.messageOf(ex));
        }
    }

    public Object getObject(int index) throws CursorException
    {
        try
        {
            // Indexes given to this method are 0-based, while the result set uses 1-based indexes.
            return resultSet.getObject(index + 1);
        }
        catch (SQLException sex)
        {
            throw new CursorException(20, ErrorUtils
                            .messageOf(sex));
        }
    }

    public TableMetadata getMetadata() throws CursorException
    {
        if (connection != null)
        {
            if (connection.metadataText != null)
            {
                try
                {
                    return MetadataParser.parse(
                                            connection.metadataText);
                }
                catch (Exception ex)
                {
                    throw new CursorException(20,
                                    ErrorUtils.messageOf(ex));
                }
            }
            else
            {
                return new TableMetadata();
            }
        }
        else
        {
            return new TableMetadata();
        }
    }
}
