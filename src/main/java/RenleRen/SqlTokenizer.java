package RenleRen;

/**
 * Splits SQL text into tokens: words (letters, digits, "_", "$", and ":" as in a::b), quoted
 * names, string literals, numbers, ? markers and symbols. White space and comments (from -- to the end of the line, and between slash-star and
 * star-slash) are skipped.
 */
public class SqlTokenizer {
	private final String sql;
	private int pos = 0;

	public SqlTokenizer(String sql) {
		this.sql = sql;
	}

	public boolean hasMoreTokens() throws QueryException {
		// Calling this moves past white space and comments, and throws on an unterminated comment.
		skipSpace();
		return pos < sql.length();
	}

	/** @return the next token; past the end, a QueryException. */
	public ResultColumn nextToken() throws QueryException {
		if (!hasMoreTokens()) {
			throw new QueryException("Unexpected end of the SQL text: " + sql);
		}
		int start = pos;
		char c = sql.charAt(pos);
		int type;
		if (Character.isLetter(c) || c == '_') {
			// "$" and ":" continue a word, so "a::b" and "x$1" are one token; neither can start
			// one.
			while (pos < sql.length() && (Character.isLetterOrDigit(sql.charAt(pos)) || sql.charAt(pos) == '_' || sql.charAt(pos) == '$' || sql.charAt(pos) == ':')) {
				pos++;
			}
			type = ResultColumn.WORD;
		} else if (Character.isDigit(c)) {
			// Dots are taken freely, so "1.2.3" is one NUMBER token, while ".5" starts with a
			// SYMBOL.
			while (pos < sql.length() && (Character.isDigit(sql.charAt(pos)) || sql.charAt(pos) == '.')) {
				pos++;
			}
			// "1e5" and "2E-3" are whole numbers; "1e" with no digits still ends as a NUMBER.
			if (pos < sql.length() && (sql.charAt(pos) == 'e' || sql.charAt(pos) == 'E')) {
				pos++;
				if (pos < sql.length() && (sql.charAt(pos) == '+' || sql.charAt(pos) == '-')) {
					pos++;
				}
				while (pos < sql.length() && Character.isDigit(sql.charAt(pos))) {
					pos++;
				}
			}
			type = ResultColumn.NUMBER;
		} else if (c == '\'' || c == '"' || c == '`' || c == '[') {
			char close = (c == '[') ? ']' : c;
			pos++;
			while (true) {
				int end = sql.indexOf(close, pos);
				if (end < 0) {
					throw new QueryException("Unterminated quote at offset " + start + ": " + sql.substring(start));
				}
				pos = end + 1;
				// A doubled quote stands for one quote inside the text.
				if (pos < sql.length() && sql.charAt(pos) == close && close != ']') {
					pos++;
				} else {
					break;
				}
			}
			type = (c == '\'') ? ResultColumn.STRING : ResultColumn.NAME;
		} else if (c == '?') {
			pos++;
			type = ResultColumn.MARKER;
		} else {
			// Math.min keeps the substring in range when only one character is left.
			String two = sql.substring(pos, Math.min(pos + 2, sql.length()));
			pos += (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") || two.equals("||")) ? 2 : 1;
			type = ResultColumn.SYMBOL;
		}
		return new ResultColumn(sql.substring(start, pos), type, start);
	}

	private void skipSpace() throws QueryException {
		while (pos < sql.length()) {
			if (Character.isWhitespace(sql.charAt(pos))) {
				pos++;
			} else if (sql.startsWith("--", pos)) {
				int end = sql.indexOf('\n', pos);
				// The newline is consumed too; with none left, the comment runs to the end of the
				// text.
				pos = (end < 0) ? sql.length() : end + 1;
			} else if (sql.startsWith("/*", pos)) {
				int end = sql.indexOf("*/", pos + 2);
				if (end < 0) {
					throw new QueryException("Unterminated comment at offset " + pos + ".");
				}
				pos = end + 2;
			} else {
				return;
			}
		}
	}
}
