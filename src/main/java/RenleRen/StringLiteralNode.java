package RenleRen;

/**
 * A quoted string, its token in its quotes. In string mode its value is the text; in numeric
 * mode the number it reads as, or ERROR_TOKEN.
 */
class StringLiteralNode extends Expression {

	private int position;
	private String text;

	public StringLiteralNode(int position, String text, int mode)
	{
		super(mode);
		this.position = position;
		// Drops the first and last characters, the quotes, so the token must be at least two
		// characters long.
		this.text = text.substring(1, text.length() - 1);
	}

	public int getErrorIndex()
	{
		return position;
	}

	protected Object computeValue(String[] parameters)
	{
		if (isStringMode()) {
			return text;
		}
		try {
			// Surrounding space is ignored, and forms such as 1e3, NaN or Infinity also read as
			// numbers.
			return Double.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return ERROR_TOKEN;
		}
	}
}
