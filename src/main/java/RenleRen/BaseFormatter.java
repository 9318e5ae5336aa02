package RenleRen;

/**
 * Base of the formatters. A formatter writes format or evaluate; each of these calls the other.
 */
public abstract class BaseFormatter {

	/**
	 * A subclass overrides at least one of the two methods; neither alone is self-contained.
	 */
	public String format(String value, String[] parameters) throws DataException
	{
		return evaluate(value, parameters);
	}

	public String evaluate(String value, String[] parameters) throws DataException
	{
		return format(value, parameters);
	}
}
