package RenleRen;

/** Texts of the command line's messages; {0}, {1} ... are filled in by StringUtils.format. */
public class Messages {
	/**
	 * Placeholders count from 0 in argument order, so the callers' arguments must keep that order.
	 */
	public static final String UNRECOGNIZED_OPTION = "Unrecognized option: {0}";
	public static final String MISSING_ARGUMENT = "Missing argument for option: {0}";
	public static final String NOT_LICENSED = "{0} is not licensed. Install a license with the -license option.";
	public static final String DAEMON_STARTED = "{0} started. Storage: {1}";
	public static final String KEY_REFUSED = "The key \"{0}\" given for {1} is not a valid license key. No license was installed.";
}
