package RenleRen;

import java.sql.SQLException;

/** The driver's SQLException, carrying the library's message. */
public class SqlException extends SQLException {
    public SqlException(String message) {
        // The SQL state stays null and the vendor code 0.
        super(message);
    }
}
