package RenleRen;

/**
 * Splits SQL text into tokens: names and numbers (letters, digits, "_", ".", "$", ":"), quoted
 * text ('...', "..." or [...], quotes kept) and single other characters.
 */
public class SqlTokenizer {
    private final String sql;
    private int pos;

    public SqlTokenizer(String sql) {
        this.sql = sql;
    }

    /** @return the next token; past the end, a DataException. */
    public ResultColumn nextToken() throws DataException {
        while (pos < sql.length() && Character.isWhitespace(sql.charAt(pos))) {
            pos++;
        }
        if (pos >= sql.length()) {
            throw new DataException("SQL", "Unexpected end of the SQL text: " + sql);
        }
        int start = pos;
        char c = sql.charAt(pos++);
        if (c == '\'' || c == '"' || c == '[') {
            char close = (c == '[') ? ']' : c;
            int end = sql.indexOf(close, pos);
            if (end < 0) {
                throw new DataException("SQL", "Unclosed quote in the SQL text: " + sql);
            }
            pos = end + 1;
        }
        else if (isNamePart(c)) {
            while (pos < sql.length() && isNamePart(sql.charAt(pos))) {
                pos++;
            }
        }
        return new ResultColumn(sql.substring(start, pos));
    }

    private static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '$' || c == ':';
    }
}
