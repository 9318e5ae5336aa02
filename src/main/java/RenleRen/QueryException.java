package RenleRen;

/** A query that can't be parsed or run, or a service that answered it with an error. */
public class QueryException extends DataException {
	public QueryException(String message) {
		// Every query error carries "query" as its first argument.
		super("query", message);
	}
}
