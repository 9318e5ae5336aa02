package RenleRen;

/**
 * Splits an expression into tokens. Token types: 1 operator or parenthesis, 2 string literal
 * (in its quotes, so that an empty one is not taken for the end; escapes removed), 3 number
 * literal (a number, true or false), 0 a token that is none of these.
 */
class ExpressionTokenizer {

	// Two-character operators first, so that "<=" is not read as "<".
	private static final String[] OPERATORS = { "**", "<=", ">=", "==", "!=", "=~", "=#", "&&", "||",
			"(", ")", "-", "!", "~", "*", "/", "%", "\\", "+", "<", ">", "&", "^", "|" };

	private String text;
	private int index = 0;
	private int position = 0;
	private int tokenType = 0;

	// The mode does not change how the text is split.
	public ExpressionTokenizer(String text, int mode)
	{
		this.text = text;
	}

	/**
	 * Returns the next token, or null at the end of the text.
	 */
	public String nextToken() throws ExpressionException
	{
		while (index < text.length() && Character.isWhitespace(text.charAt(index))) {
			index++;
		}
		// Taken after the whitespace, so the position points at the token itself. At the end it
		// equals the text length.
		position = index;
		if (index >= text.length()) {
			return null;
		}
		char c = text.charAt(index);
		if (c == '"' || c == '\'') {
			StringBuilder sb = new StringBuilder().append(c);
			// Reads up to a closing quote of the same kind, so the other quote character inside is
			// ordinary text.
			for (index++; index < text.length() && text.charAt(index) != c; index++) {
				char ch = text.charAt(index);
				// A backslash takes the next character: n, t and r become control characters, and
				// anything else stands for itself. A backslash at the very end is kept, and the
				// string then counts as unterminated.
				if (ch == '\\' && index + 1 < text.length()) {
					ch = text.charAt(++index);
					ch = (ch == 'n') ? '\n' : (ch == 't') ? '\t' : (ch == 'r') ? '\r' : ch;
				}
				sb.append(ch);
			}
			if (index >= text.length()) {
				throw new ExpressionException(position, "Unterminated string.");
			}
			index++;
			tokenType = 2;
			return sb.append(c).toString();
		}
		// A word that starts with a digit or '.' is a number token, e.g. "1.5", ".5", and also
		// "3abc".
		if (Character.isLetterOrDigit(c) || c == '.') {
			while (index < text.length() && (Character.isLetterOrDigit(text.charAt(index)) || text.charAt(index) == '.')) {
				index++;
			}
			String word = text.substring(position, index);
			tokenType = (!Character.isLetter(c) || word.equals("true") || word.equals("false")) ? 3 : 0;
			return word;
		}
		for (int i = 0; i < OPERATORS.length; i++) {
			if (text.startsWith(OPERATORS[i], index)) {
				index += OPERATORS[i].length();
				tokenType = 1;
				return OPERATORS[i];
			}
		}
		// Any other character becomes a one-character token of type 0, so an unknown symbol does
		// not stop the tokenizer.
		index++;
		tokenType = 0;
		return String.valueOf(c);
	}

	public int getTokenType()
	{
		return tokenType;
	}

	/**
	 * The position of the last token read, or the length of the text once it is all read.
	 */
	public int getPosition()
	{
		return position;
	}
}
