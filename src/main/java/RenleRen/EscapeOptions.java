package RenleRen;

/** How ParsedQuery.toSql writes a parsed query back. */
public class EscapeOptions {
	/** The form of an alias when aliases are not quoted: "%s" leaves it as it is, "[%s]" brackets it. */
	final String nameFormat;
	/** The text of a ? marker whose name is "@". */
	final String marker;
	/** Aliases in double quotes, so any text can be one. */
	final boolean quoteAliases;
	/** Keywords in upper case; otherwise as written. */
	final boolean upperKeywords;
	/** AS between a column and its alias. */
	final boolean useAs;
	/** Each clause (FROM, WHERE, ...) on a line of its own. */
	final boolean lineBreaks;
	/** A semicolon at the end. */
	final boolean semicolon;

	/**
	 * Each option is stored as given and nothing is checked, so a null nameFormat or marker
	 * reaches toSql unchanged.
	 */
	public EscapeOptions(String nameFormat, String marker, boolean quoteAliases, boolean upperKeywords, boolean useAs,
			boolean lineBreaks, boolean semicolon) {
		this.nameFormat = nameFormat;
		this.marker = marker;
		this.quoteAliases = quoteAliases;
		this.upperKeywords = upperKeywords;
		this.useAs = useAs;
		this.lineBreaks = lineBreaks;
		this.semicolon = semicolon;
	}
}
