package RenleRen;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

/**
 * Runs the parsed queries of one connection through SqlQueryService and makes their results from
 * what the service pushes: first the schema rows (one a column), then the data rows.
 */
public class QueryExecutor {
	/**
	 * Must be set before execute, which hands every result to it.
	 */
	public ConnectionBinder binder;
	/** The result of the last query run, holding its update count. */
	public ResultSetImpl updateResult = new EmptyResultSet(-1);

	private final InternalConnection connection;
	/** The values of the ? markers by position (from 1), as a prepared statement sets them. */
	private final TreeMap<Integer, Object> parameters = new TreeMap<Integer, Object>();
	private boolean select;

	public QueryExecutor(InternalConnection connection) {
		this.connection = connection;
	}

	public TreeMap<Integer, Object> getParameters() {
		return parameters;
	}

	/** @return whether the last query run was a SELECT. */
	public boolean isSelect() {
		return select;
	}

	/**
	 * Runs the query. A SELECT or a CALL gives its rows. Any other statement gives an
	 * EmptyResultSet whose update count is the first value of the one row the service answers with.
	 */
	public ResultSet execute(ParsedQuery query) throws DataException {
		// Compared exactly with the upper-cased first word.
		select = query.command.equals("SELECT");
		RequestContext context = new RequestContext(connection);
		context.setInput("query", query.sql);
		context.setInput("cluster", connection.getProperty("Cluster"));
		context.setInput("logfile", connection.getProperty("Logfile"));
		if (!parameters.isEmpty()) {
			context.setInput("parameterValues", joinParameters());
		}
		new SqlQueryService().execute(context);

		ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		List<Object[]> rows = new ArrayList<Object[]>();
		for (ColumnInfo out : context.getOutputs()) {
			// Schema rows must come before the data rows, since a data row takes only the columns
			// seen so far.
			if ("true".equals(out.get("@isschema"))) {
				columns.add(out);
				continue;
			}
			Object[] row = new Object[columns.size()];
			for (int i = 0; i < row.length; i++) {
				// Values are taken by column name, in schema order.
				row[i] = out.get(columns.get(i).get("columnname"));
			}
			rows.add(row);
		}
		String[] names = new String[columns.size()];
		int[] types = new int[columns.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = columns.get(i).get("columnname");
			types[i] = ResultSetImpl.sqlTypeOf(columns.get(i).get("systemdatatype"));
		}

		ResultSetImpl result;
		// A CALL keeps its rows like a SELECT, but isSelect stays false.
		if (select || query.command.equals("CALL")) {
			result = new ResultSetImpl(names, types, rows);
			for (ColumnInfo c : columns) {
				Hashtable<String, String> schemaRow = new Hashtable<String, String>();
				schemaRow.put("COLUMN_NAME", c.get("columnname"));
				schemaRow.put("TYPE_NAME", c.get("systemdatatype"));
				schemaRow.put("COLUMN_SIZE", c.get("columnsize"));
				schemaRow.put("ISKEY", c.get("iskey"));
				result.schema.rows.add(schemaRow);
			}
		} else {
			// An UPDATE answered with one row whose first value is "3" gives count 3; no rows or
			// no columns give 0.
			result = new EmptyResultSet((rows.isEmpty() || names.length == 0) ? 0 : StringUtils.toInt((String) rows.get(0)[0], 0));
		}
		updateResult = result;
		binder.setResult(result);
		return result;
	}

	/** The values joined by commas, each quoted, as the service's parameterValues input reads them. */
	private String joinParameters() {
		StringBuilder sb = new StringBuilder();
		// The TreeMap gives the values in marker order; a missing position leaves no gap.
		for (Object value : parameters.values()) {
			String s = (value == null) ? "" : value.toString();
			// Each value is wrapped in double quotes, or in single quotes when it holds one: 1,
			// null and a"b give "1","",'a"b'.
			char quote = (s.indexOf('"') < 0) ? '"' : '\'';
			sb.append((sb.length() > 0) ? "," : "").append(quote).append(s).append(quote);
		}
		return sb.toString();
	}
}
