package RenleRen;

/**
 * A column compared with a value in a condition (WHERE, HAVING, ON or SET): columnName operator
 * value, where the value is a literal, a ? marker or a name.
 */
public class ColumnValue {
	public String columnName;
	public String operator;
	public ResultColumn value;

	public ColumnValue(String columnName, String operator, ResultColumn value) {
		this.columnName = columnName;
		this.operator = operator;
		this.value = value;
	}

	String toSql(EscapeOptions options) {
		// Joined with single spaces. The column name and operator are written as given; only the
		// value goes through the options.
		return columnName + " " + operator + " " + ParsedQuery.write(value, options);
	}
}
