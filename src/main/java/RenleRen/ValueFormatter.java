package RenleRen;

/**
 * A formatter that computes a value from an attribute value and its parameters.
 */
public interface ValueFormatter {

	String evaluate(String value, String[] parameters) throws DataException;
}
