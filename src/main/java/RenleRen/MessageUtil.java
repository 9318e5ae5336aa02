package RenleRen;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/** The driver's messages to its callers. They are written in English, the language Localization sets. */
public class MessageUtil {
	public static String getMessage(String message) {
		// Returned unchanged; nothing is translated.
		return message;
	}

	/** What the JDBC methods the driver does not support throw. */
	static SQLException unsupported() {
		// The JDBC subclass, so callers can tell an unsupported feature from other SQL errors.
		return new SQLFeatureNotSupportedException(getMessage("This operation is not supported."));
	}
}
