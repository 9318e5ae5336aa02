package RenleRen;

/**
 * A failure to parse or evaluate an expression, with the position in the expression text where
 * it was found (-1 while not yet known).
 */
public class ExpressionException extends Exception {

	private int position;

	public ExpressionException(int position, String message)
	{
		super(message);
		this.position = position;
	}

	public int getPosition()
	{
		return position;
	}

	/**
	 * Lets a caller fill in the position once it is known, replacing -1.
	 */
	public void setPosition(int position)
	{
		this.position = position;
	}
}
