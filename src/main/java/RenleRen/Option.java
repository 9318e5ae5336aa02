package RenleRen;

import java.util.Vector;

/**
 * One command-line option: its short and long names, the name of its argument (none when it takes
 * no argument), its description, and the values the last parse gave it.
 */
class Option {
	private String opt;
	private String longOpt;
	private String argName;
	private String description;
	/**
	 * The values of the last parse; reset clears them before the option is parsed again.
	 */
	private Vector values = new Vector();

	public Option(String opt, String longOpt, String argName, String description) {
		this.opt = opt;
		this.longOpt = longOpt;
		this.argName = argName;
		this.description = description;
	}

	public String getOpt() {
		return opt;
	}

	public String getLongOpt() {
		return longOpt;
	}

	public boolean hasLongOpt() {
		return longOpt != null;
	}

	public String getKey() {
		// An option with no short name is keyed by its long name.
		return (opt == null) ? longOpt : opt;
	}

	public boolean hasArg() {
		return argName != null;
	}

	// An option that takes an argument always requires it.
	public boolean hasOptionalArg() {
		return false;
	}

	public boolean hasArgName() {
		return argName != null;
	}

	public String getArgName() {
		return argName;
	}

	public String getDescription() {
		return description;
	}

	public void addValue(String value) {
		values.add(value);
	}

	public String getValue() {
		// Only the first value counts; null when the option got none.
		return values.isEmpty() ? null : (String) values.get(0);
	}

	public void reset() {
		values.clear();
	}
}
