package RenleRen;

/** The driver's messages to its callers. They are written in English, the language Localization sets. */
public class MessageUtil {
	public static String getMessage(String message) {
		return message;
	}
}
