package RenleRen;

import java.sql.ResultSet;

/** Ties an executor's results to one internal connection: the last result is the connection's. */
public class ConnectionBinder {
	private InternalConnection connection;

	public void bind(InternalConnection connection) {
		this.connection = connection;
	}

	/** Makes the result the connection's last one, as getLastResult gives it. */
	public void setResult(ResultSet result) {
		// bind must come first; with no connection bound this throws NullPointerException.
		connection.lastResult = result;
	}
}
