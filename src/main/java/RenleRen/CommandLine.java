package RenleRen;

import java.util.Iterator;
import java.util.Vector;

/** The options found on a command line, with their values. */
public class CommandLine {
	/**
	 * Options are kept in the order they were added.
	 */
	private Vector options = new Vector();

	void addOption(Option opt) {
		options.add(opt);
	}

	public boolean hasOption(String name) {
		return getOption(name) != null;
	}

	public String getOptionValue(String name) {
		Option opt = getOption(name);
		return (opt == null) ? null : opt.getValue();
	}

	private Option getOption(String name) {
		for (Iterator it = options.iterator(); it.hasNext();) {
			Option opt = (Option) it.next();
			// The short or long name must match exactly, case included. The first option added
			// wins when several match.
			if (name.equals(opt.getOpt()) || name.equals(opt.getLongOpt()))
				return opt;
		}
		return null;
	}
}
