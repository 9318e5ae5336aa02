package RenleRen;

/**
 * One token of a SQL text as SqlTokenizer reads it: the text exactly as written, its type and its
 * offset in the SQL. A writer puts name in place of the text when it is set; a ? marker named "@"
 * is written as the marker of the EscapeOptions.
 */
public class ResultColumn {
	public static final int WORD = 0;
	/** A quoted name: "name", [name] or `name`. */
	public static final int NAME = 1;
	/** A string literal in single quotes. */
	public static final int STRING = 2;
	public static final int NUMBER = 3;
	public static final int MARKER = 4;
	public static final int SYMBOL = 5;

	public final String text;
	public final int type;
	public final int start;
	public String name;

	public ResultColumn(String text, int type, int start) {
		this.text = text;
		this.type = type;
		this.start = start;
	}

	/** A token equals a string (or a token) of the same text, case aside: token.equals("CALL"). */
	public boolean equals(Object o) {
		if (o instanceof ResultColumn) {
			// Another token is compared by its text alone, so type and offset do not matter.
			o = ((ResultColumn) o).text;
		}
		return (o instanceof String) && text.equalsIgnoreCase((String) o);
	}

	public int hashCode() {
		// Upper-cased so that tokens equal case aside, as equals treats them, give the same hash.
		return text.toUpperCase().hashCode();
	}

	public String toString() {
		return (name != null) ? name : text;
	}
}
