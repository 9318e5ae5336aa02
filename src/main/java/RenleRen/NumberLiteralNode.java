package RenleRen;

/**
 * A number in the expression; true and false stand for 1 and 0.
 */
class NumberLiteralNode extends Expression {

	private int position;
	private Double value;

	public NumberLiteralNode(int position, String token, int mode)
	{
		super(mode);
		this.position = position;
		// Only the exact words true and false become 1 and 0; any other token must parse as a
		// Double, or the constructor throws NumberFormatException.
		if (token.equals("true")) {
			value = Double.valueOf(1);
		} else if (token.equals("false")) {
			value = Double.valueOf(0);
		} else {
			value = Double.valueOf(token);
		}
	}

	public int getErrorIndex()
	{
		return position;
	}

	protected Object computeValue(String[] parameters)
	{
		return value;
	}
}
