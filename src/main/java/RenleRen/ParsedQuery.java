package RenleRen;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * A SQL statement as a user sends it to WsSQL, parsed into its parts: a SELECT (columns with
 * aliases, qualified names, functions and aggregates; FROM one table or joined tables; WHERE,
 * GROUP BY, HAVING, ORDER BY and LIMIT), a CALL of a procedure, or another statement with its
 * table. toSql writes it back with the names its parts hold by then.
 */
public class ParsedQuery {
	/**
	 * Words never taken as names: isName rejects them and write upper-cases them.
	 */
	private static final HashSet<String> KEYWORDS = new HashSet<String>(Arrays.asList("SELECT", "DISTINCT", "ALL",
			"FROM", "WHERE", "GROUP", "BY", "HAVING", "ORDER", "ASC", "DESC", "LIMIT", "OFFSET", "JOIN", "INNER", "LEFT",
			"RIGHT", "FULL", "OUTER", "CROSS", "ON", "AS", "AND", "OR", "NOT", "IN", "IS", "NULL", "LIKE", "BETWEEN",
			"EXISTS", "CASE", "WHEN", "THEN", "ELSE", "END", "UNION", "INSERT", "INTO", "VALUES", "UPDATE", "SET",
			"DELETE", "CALL", "CREATE", "DROP", "TABLE", "TRUE", "FALSE"));
	/** Keywords that begin a clause where they stand outside parentheses. */
	private static final HashSet<String> CLAUSES = new HashSet<String>(Arrays.asList("FROM", "WHERE", "GROUP", "HAVING",
			"ORDER", "LIMIT", "OFFSET", "JOIN", "ON", "UNION", "INTO", "VALUES", "UPDATE", "SET", "CALL", "TABLE"));
	/** Clauses that a table name follows. */
	private static final HashSet<String> TABLE_CLAUSES = new HashSet<String>(Arrays.asList("FROM", "JOIN", "INTO",
			"UPDATE", "CALL", "TABLE"));
	/** Clauses whose comparisons are column values. */
	private static final HashSet<String> CONDITIONS = new HashSet<String>(Arrays.asList("WHERE", "HAVING", "ON", "SET"));
	/** Clauses whose plain names may stand for columns of the select list. */
	private static final HashSet<String> NAMING = new HashSet<String>(Arrays.asList("WHERE", "GROUP", "HAVING", "ORDER"));
	/**
	 * Operators that join a name and one value into a ColumnValue.
	 */
	private static final HashSet<String> OPERATORS = new HashSet<String>(Arrays.asList("=", "<>", "!=", "<", ">", "<=",
			">=", "LIKE"));
	/**
	 * Function names that, followed by "(", mark a formula column as an aggregate.
	 */
	private static final HashSet<String> AGGREGATES = new HashSet<String>(Arrays.asList("COUNT", "SUM", "AVG", "MIN",
			"MAX"));

	public SelectClause statement = new SelectClause();
	/** The SQL as given. */
	public final String sql;
	/** The statement's first word, upper-cased: SELECT, CALL, UPDATE, ... */
	public final String command;

	/**
	 * The statement's tokens, without the braces of an escape and a closing semicolon.
	 */
	private final ArrayList<ResultColumn> tokens = new ArrayList<ResultColumn>();
	/** Tokens, select columns and column values in their order, as toSql writes them. */
	private final ArrayList<Object> parts = new ArrayList<Object>();
	/**
	 * These stay null until the statement has a second table, an ORDER clause, an aggregate column
	 * or a LIMIT clause, and their getters return null until then.
	 */
	private ArrayList<String> joins;
	private ArrayList<ResultColumn> orderBy;
	private ArrayList<ColumnRef> aggregates;
	private String limit;

	public static ParsedQuery parse(String sql) throws SQLException {
		try {
			return new ParsedQuery(sql);
		} catch (QueryException e) {
			// Parse errors reach callers as SQLException.
			throw new SqlException(e.getMessage());
		}
	}

	private ParsedQuery(String sql) throws QueryException {
		// A null statement is read as empty text rather than failing here.
		this.sql = (sql == null) ? "" : sql;
		SqlTokenizer tz = new SqlTokenizer(this.sql);
		while (tz.hasMoreTokens()) {
			tokens.add(tz.nextToken());
		}
		// The braces of a JDBC escape ({call p(?)}) and a closing semicolon are not part of the
		// statement.
		if (tokens.size() > 1 && tokens.get(0).equals("{") && tokens.get(tokens.size() - 1).equals("}")) {
			tokens.remove(tokens.size() - 1);
			tokens.remove(0);
		}
		if (tokens.size() > 0 && tokens.get(tokens.size() - 1).equals(";")) {
			tokens.remove(tokens.size() - 1);
		}
		if (tokens.size() == 0) {
			throw new QueryException("The query is empty.");
		}
		// Taken after the braces are removed, so {call p(?)} gives CALL.
		command = tokens.get(0).text.toUpperCase();
		int i = 0;
		// Only a SELECT has a select list; any other statement goes to readClauses from its first
		// token.
		if (tokens.get(0).equals("SELECT")) {
			parts.add(tokens.get(i++));
			if (i < tokens.size() && (tokens.get(i).equals("DISTINCT") || tokens.get(i).equals("ALL"))) {
				parts.add(tokens.get(i++));
			}
			i = readColumns(i);
		}
		readClauses(i);
	}

	/** Reads the select list up to FROM; returns the index of FROM. */
	private int readColumns(int i) throws QueryException {
		// depth counts open parentheses, so a comma or FROM inside a call or subquery does not end
		// a column.
		int depth = 0;
		int start = i;
		for (;; i++) {
			// Past the last token t is null, which ends the last column as FROM would; a SELECT
			// with no FROM returns the token count here.
			ResultColumn t = (i < tokens.size()) ? tokens.get(i) : null;
			if (t != null && t.type == ResultColumn.MARKER) {
				statement.markers.add(t);
			}
			depth += (t == null) ? 0 : t.equals("(") ? 1 : t.equals(")") ? -1 : 0;
			if (t == null || depth == 0 && (t.equals(",") || t.equals("FROM"))) {
				// An empty column, as in "SELECT FROM t" or "SELECT a, FROM t", throws.
				if (i == start) {
					throw new QueryException("A column is missing in the select list.");
				}
				addColumn(start, i);
				if (t == null || t.equals("FROM")) {
					return i;
				}
				// The comma stays in parts, so toSql writes it back between the columns.
				parts.add(t);
				start = i + 1;
			}
		}
	}

	/** Adds the select column written from token a to token b (excluded). */
	private void addColumn(int a, int b) {
		String alias = null;
		int e = b;
		ResultColumn last = tokens.get(b - 1);
		// before is null for a one-token column, which then has no alias.
		ResultColumn before = (b - a >= 2) ? tokens.get(b - 2) : null;
		// An alias follows AS, or stands right after a whole expression: "SUM(x) total", "p.name n".
		if (b - a >= 3 && before.equals("AS") && isName(last)) {
			alias = unquote(last);
			e = b - 2;
		} else if (before != null && isName(last) && (isName(before) || before.equals(")") || before.equals("END")
				|| before.type == ResultColumn.STRING || before.type == ResultColumn.NUMBER)) {
			alias = unquote(last);
			e = b - 1;
		}
		String value = text(a, e);
		ColumnRef col;
		// A lone * or a qualified t.* is a Star column.
		if (e - a == 1 && tokens.get(a).equals("*")) {
			col = new ColumnRef("*", value, null, ColumnKind.Star);
		} else if (isName(tokens.get(a)) && nameEnd(a) == e) {
			String qualifier = (e - a > 1) ? text(a, e - 2) : null;
			ResultColumn name = tokens.get(e - 1);
			if (name.equals("*")) {
				col = new ColumnRef("*", value, qualifier, ColumnKind.Star);
			} else {
				// The alias, when given, names the column; otherwise its unquoted last part does.
				col = new ColumnRef((alias != null) ? alias : unquote(name), value, qualifier, ColumnKind.Column);
			}
		} else {
			// Any other column is a Formula, named by its alias or by its own text.
			col = new ColumnRef((alias != null) ? alias : value, value, null, ColumnKind.Formula);
			// A formula is added to aggregates once, at its first aggregate call.
			for (int k = a; k + 1 < e; k++) {
				if (tokens.get(k).type == ResultColumn.WORD && AGGREGATES.contains(tokens.get(k).text.toUpperCase())
						&& tokens.get(k + 1).equals("(")) {
					if (aggregates == null) {
						aggregates = new ArrayList<ColumnRef>();
					}
					aggregates.add(col);
					break;
				}
			}
		}
		statement.columns.add(col);
		parts.add(col);
	}

	/** Reads the clauses after the select list, or the whole of another statement. */
	private void readClauses(int i) {
		// clause is the last clause keyword seen at depth 0; it is empty before the first one.
		String clause = "";
		boolean wantTable = false;
		int depth = 0;
		for (; i < tokens.size(); i++) {
			ResultColumn t = tokens.get(i);
			String word = t.text.toUpperCase();
			if (t.type == ResultColumn.MARKER) {
				statement.markers.add(t);
			}
			depth += t.equals("(") ? 1 : t.equals(")") ? -1 : 0;
			// A clause keyword inside parentheses, as in a subquery, does not switch the clause.
			if (depth == 0 && t.type == ResultColumn.WORD && CLAUSES.contains(word)) {
				clause = word;
				wantTable = TABLE_CLAUSES.contains(word);
				if (word.equals("ORDER")) {
					// ORDER and LIMIT start their lists afresh each time they appear.
					orderBy = new ArrayList<ResultColumn>();
				} else if (word.equals("LIMIT")) {
					limit = "";
				}
				parts.add(t);
				continue;
			}
			// Only the token right after a table clause can be its table; a non-name there, such
			// as "(", is read as an ordinary token.
			if (wantTable) {
				wantTable = false;
				if (isName(t)) {
					int end = nameEnd(i);
					// The first table read is the statement's table; every later one is a join.
					if (statement.tableName == null) {
						statement.tableName = text(i, end);
					} else {
						if (joins == null) {
							joins = new ArrayList<String>();
						}
						joins.add(text(i, end));
					}
					parts.addAll(tokens.subList(i, end));
					// Skips the qualified parts: after FROM s.t the next token read is the one
					// after t.
					i = end - 1;
					continue;
				}
			}
			// FROM a, b joins b; so does a comma after a JOIN's table or condition.
			wantTable = (clause.equals("FROM") || clause.equals("JOIN") || clause.equals("ON")) && depth == 0 && t.equals(",");
			// In a condition clause, "WHERE a.b = ?" gives a ColumnValue of "a.b", "=" and the ?
			// token; end is then i + 5.
			int end = CONDITIONS.contains(clause) ? comparison(i) : -1;
			if (end > 0) {
				ResultColumn value = tokens.get(end - 1);
				if (value.type == ResultColumn.MARKER) {
					statement.markers.add(value);
				}
				ColumnValue cv = new ColumnValue(text(i, end - 2), tokens.get(end - 2).text, value);
				statement.columnValues.add(cv);
				parts.add(cv);
				i = end - 1;
				continue;
			}
			// A plain name in WHERE, GROUP, HAVING or ORDER that is neither part of a qualified
			// name nor a call is noted as a possible select column. Index i - 1 exists because a
			// clause keyword came before.
			if (NAMING.contains(clause) && isName(t) && !tokens.get(i - 1).equals(".") && !next(i).equals(".")
					&& !next(i).equals("(")) {
				statement.resultColumns.add(t);
			}
			// ORDER keeps every token after BY, commas and ASC or DESC included.
			if (clause.equals("ORDER") && !t.equals("BY")) {
				orderBy.add(t);
			} else if (clause.equals("LIMIT")) {
				// LIMIT tokens are joined without spaces: "LIMIT 10, 20" gives "10,20", while
				// OFFSET starts its own clause.
				limit += t.text;
			}
			parts.add(t);
		}
	}

	/**
	 * Returns the index after a comparison "name operator value" at i, or -1. The name stands
	 * after a keyword, "(" or ","; the value is one literal, marker or name.
	 */
	private int comparison(int i) {
		// The name must follow a keyword, "(" or ","; otherwise this is no comparison.
		ResultColumn before = (i > 0) ? tokens.get(i - 1) : null;
		if (!isName(tokens.get(i)) || before == null
				|| !(before.type == ResultColumn.WORD || before.equals("(") || before.equals(","))) {
			return -1;
		}
		int end = nameEnd(i);
		// The operator needs a token after it.
		if (end + 1 >= tokens.size() || !OPERATORS.contains(tokens.get(end).text.toUpperCase())) {
			return -1;
		}
		ResultColumn value = tokens.get(end + 1);
		// The value must be one token: a symbol, a keyword other than NULL, or a name followed by
		// "." or "(" makes this no comparison.
		if (value.type == ResultColumn.SYMBOL || value.type == ResultColumn.WORD && !isName(value)
				&& !value.equals("NULL") || next(end + 1).equals(".") || next(end + 1).equals("(")) {
			return -1;
		}
		return end + 2;
	}

	/** Returns the index after the name at i with its qualified parts: a.b.c or a.* */
	private int nameEnd(int i) {
		// For "a . b . *" the result is i + 5; a "." not followed by a name or * ends the name
		// before it.
		int j = i + 1;
		while (j + 1 < tokens.size() && tokens.get(j).equals(".")
				&& (isName(tokens.get(j + 1)) || tokens.get(j + 1).equals("*"))) {
			j += 2;
		}
		return j;
	}

	private ResultColumn next(int i) {
		// Past the end this returns an empty SYMBOL token, which equals neither "." nor "(".
		return (i + 1 < tokens.size()) ? tokens.get(i + 1) : new ResultColumn("", ResultColumn.SYMBOL, sql.length());
	}

	private static boolean isName(ResultColumn t) {
		// A quoted name is always a name; a bare word only when it is not a keyword.
		return t.type == ResultColumn.NAME || t.type == ResultColumn.WORD && !KEYWORDS.contains(t.text.toUpperCase());
	}

	/** The SQL as written from token a to token b (excluded). */
	private String text(int a, int b) {
		ResultColumn last = tokens.get(b - 1);
		// Copies the source text itself, with its spacing as written between the tokens.
		return sql.substring(tokens.get(a).start, last.start + last.text.length());
	}

	private static String unquote(ResultColumn t) {
		if (t.type != ResultColumn.NAME) {
			return t.text;
		}
		// The last character is the quote; doubled quotes inside become one, so "a""b" gives a"b.
		String close = t.text.substring(t.text.length() - 1);
		return t.text.substring(1, t.text.length() - 1).replace(close + close, close);
	}

	public ArrayList<String> getJoins() {
		return joins;
	}

	public ArrayList<ResultColumn> getOrderBy() {
		return orderBy;
	}

	public String getLimit() {
		return limit;
	}

	public ArrayList<ColumnRef> getAggregates() {
		return aggregates;
	}

	/** Writes the statement back: tokens as they are or as renamed, columns and values as they hold. */
	public String toSql(EscapeOptions options) {
		StringBuilder sb = new StringBuilder();
		Object prev = null;
		for (Object p : parts) {
			if (prev != null && spaced(prev, p)) {
				boolean clause = p instanceof ResultColumn && ((ResultColumn) p).type == ResultColumn.WORD
						&& CLAUSES.contains(((ResultColumn) p).text.toUpperCase());
				// With lineBreaks, each clause keyword starts a new line instead of following a
				// space.
				sb.append(options.lineBreaks && clause ? "\n" : " ");
			}
			if (p instanceof ColumnRef) {
				sb.append(((ColumnRef) p).toSql(options));
			} else if (p instanceof ColumnValue) {
				sb.append(((ColumnValue) p).toSql(options));
			} else {
				sb.append(write((ResultColumn) p, options));
			}
			prev = p;
		}
		if (options.semicolon) {
			sb.append(";");
		}
		return sb.toString();
	}

	static String write(ResultColumn t, EscapeOptions options) {
		// A marker named @ is written as the options' marker.
		if (t.type == ResultColumn.MARKER && "@".equals(t.name)) {
			return options.marker;
		}
		// Only keywords whose token has no name set are upper-cased.
		if (options.upperKeywords && t.name == null && t.type == ResultColumn.WORD
				&& KEYWORDS.contains(t.text.toUpperCase())) {
			return t.text.toUpperCase();
		}
		return t.toString();
	}

	/** No space before , ) . nor before ( after a name, nor after ( and . */
	private static boolean spaced(Object prev, Object p) {
		if (prev instanceof ResultColumn && (((ResultColumn) prev).equals("(") || ((ResultColumn) prev).equals("."))) {
			return false;
		}
		if (p instanceof ResultColumn) {
			ResultColumn t = (ResultColumn) p;
			if (t.equals(",") || t.equals(")") || t.equals(".")) {
				return false;
			}
			return !(t.equals("(") && prev instanceof ResultColumn && isName((ResultColumn) prev));
		}
		return true;
	}
}
