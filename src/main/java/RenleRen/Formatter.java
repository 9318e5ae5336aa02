package RenleRen;

/**
 * A formatter applied to an attribute value: [rss:attr | name(parameters)].
 */
public interface Formatter {

	/**
	 * The parameters are those written in the formatter's parentheses. Throwing DataException
	 * fails the formatting.
	 */
	String format(String value, String[] parameters) throws DataException;
}
