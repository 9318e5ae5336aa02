package RenleRen;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import org.junit.jupiter.api.Test;

class ParsedQueryTest {
	/**
	 * The second argument is what each ? marker is written as. Here it stays ?, while the options
	 * used further down turn it into :p.
	 */
	static final EscapeOptions WS = new EscapeOptions("%s", "?", true, false, true, false, false);

	static String cols(ParsedQuery q) {
		StringBuilder sb = new StringBuilder();
		for (ColumnRef c : q.statement.columns) {
			// Each column prints as "kind name=value@statementName;".
			sb.append(c.kind).append(' ').append(c.columnName).append('=').append(c.columnValue).append('@').append(c.statementName).append(';');
		}
		return sb.toString();
	}

	@Test
	void namesAliasesFormulas() throws SQLException {
		ParsedQuery q = ParsedQuery.parse("select p.name, age AS years, COUNT(*), sum(price) total, \"Full Name\", p.* from persons p GROUP BY name ORDER BY years LIMIT 5");
		// An alias or a bare formula becomes columnName, and the source text becomes columnValue.
		// statementName is set only for a qualified reference such as p.name or p.*.
		assertEquals("Column name=p.name@p;Column years=age@null;Formula COUNT(*)=COUNT(*)@null;Formula total=sum(price)@null;"
				+ "Column Full Name=\"Full Name\"@null;Star *=p.*@p;", cols(q));
		assertEquals("persons", q.statement.tableName);
		// COUNT(*) and sum(price) are the two aggregate calls.
		assertEquals(2, q.getAggregates().size());
		assertEquals("[name, years]", q.statement.resultColumns.toString());
		assertEquals("5", q.getLimit());
		assertNotNull(q.getOrderBy());
		assertNull(q.getJoins());
		assertEquals("select p.name AS \"name\", age AS \"years\", COUNT(*) AS \"COUNT(*)\", sum(price) AS \"total\", \"Full Name\" AS \"Full Name\", p.* "
				+ "from persons p GROUP BY name ORDER BY years LIMIT 5", q.toSql(WS));
		q = ParsedQuery.parse("SELECT a.x FROM a JOIN b ON a.id = b.aid, c");
		// An explicit JOIN and a comma-listed table both count as joins. With no aggregates,
		// getAggregates gives null rather than an empty list.
		assertEquals("[b, c]", q.getJoins().toString());
		assertNull(q.getAggregates());
	}

	@Test
	void markersAndValuesWrittenBack() throws SQLException {
		ParsedQuery q = ParsedQuery.parse("SELECT n FROM t WHERE (id = ? OR city like 'A''s') AND a + b > 2 AND x IN (?) -- c");
		// Only a column compared with a value or marker is collected. a + b > 2 and x IN (?) are
		// not, hence a size of 2.
		assertEquals("[id ? , city like 'A''s']", "[" + q.statement.columnValues.get(0).columnName + " " + q.statement.columnValues.get(0).value
				+ " , " + q.statement.columnValues.get(1).columnName + " " + q.statement.columnValues.get(1).operator + " " + q.statement.columnValues.get(1).value + "]");
		assertEquals(2, q.statement.columnValues.size());
		for (ResultColumn m : q.statement.collectResultColumns()) {
			m.name = "@";
		}
		q.statement.columnValues.get(0).columnName = "ident";
		q.statement.columns.get(0).columnName = "m";
		// Renaming result columns to @ leaves no trace here, while columnName edits are written
		// back. The doubled quote survives, and the trailing -- comment is dropped.
		assertEquals("SELECT n [m]\nFROM t\nWHERE (ident = :p OR city like 'A''s') AND a + b > 2 AND x IN (:p);",
				q.toSql(new EscapeOptions("[%s]", ":p", false, true, false, true, true)));
		// The JDBC escape braces and the surrounding spaces are removed, and the called procedure
		// becomes tableName.
		q = ParsedQuery.parse(" {call get_persons(?, 'x')} ");
		assertEquals("get_persons", q.statement.tableName);
		assertEquals("call get_persons(?, 'x')", q.toSql(WS));
		q = ParsedQuery.parse("UPDATE t SET a = ? WHERE b = 1;");
		assertEquals("t", q.statement.tableName);
		// Both SET a = ? and WHERE b = 1 are collected.
		assertEquals(2, q.statement.columnValues.size());
	}

	@Test
	void errors() {
		// Blank input, a dangling comma, an unclosed string literal and an unclosed block comment
		// must each fail.
		for (String sql : new String[] { " ", "SELECT a, FROM t", "SELECT 'a FROM t", "SELECT a /* x" }) {
			assertThrows(SQLException.class, () -> ParsedQuery.parse(sql), sql);
		}
	}
}
