package RenleRen;

/**
 * One column of a select list: columnValue is the expression as written ("p.name", "SUM(price)",
 * "*"), columnName the name the column answers to (its alias, else the column's own name, else the
 * expression), statementName the table qualifier written before the column, if any.
 */
public class ColumnRef {
	public String columnName;
	public String columnValue;
	public String statementName;
	public ColumnKind kind;

	public ColumnRef(String columnName, String columnValue, String statementName, ColumnKind kind) {
		this.columnName = columnName;
		this.columnValue = columnValue;
		this.statementName = statementName;
		this.kind = kind;
	}

	/** The expression, then the column name as its alias, so the answer names the column so. */
	String toSql(EscapeOptions options) {
		// Star columns, and columns with no name, are written as the bare expression.
		if (kind == ColumnKind.Star || columnName == null) {
			return columnValue;
		}
		// Embedded double quotes are doubled: my"col becomes "my""col". Otherwise nameFormat is a
		// format string with the name as its one argument.
		String alias = options.quoteAliases ? "\"" + columnName.replace("\"", "\"\"") + "\"" : String.format(options.nameFormat, columnName);
		return columnValue + (options.useAs ? " AS " : " ") + alias;
	}
}
