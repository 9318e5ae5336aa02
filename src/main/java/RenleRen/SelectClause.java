package RenleRen;

import java.util.ArrayList;

/**
 * What a parsed statement names: its table (for a CALL, the procedure), the columns of its select
 * list, the column-value comparisons of its conditions, the plain names of its WHERE, GROUP BY,
 * HAVING and ORDER BY clauses (which may be aliases of the select list), and its ? markers.
 */
public class SelectClause {
	public String tableName;
	public ArrayList<ColumnRef> columns = new ArrayList<ColumnRef>();
	public ArrayList<ColumnValue> columnValues = new ArrayList<ColumnValue>();
	public ArrayList<ResultColumn> resultColumns = new ArrayList<ResultColumn>();
	/** A description of the result's table, for ColumnMetaCursor.getMetadata; none when null. */
	public String metadataText;
	ArrayList<ResultColumn> markers = new ArrayList<ResultColumn>();

	/** @return the ? markers of the statement, in order. */
	public ArrayList<ResultColumn> collectResultColumns() {
		// A copy is returned, so a caller can change the list without touching markers.
		return new ArrayList<ResultColumn>(markers);
	}
}
