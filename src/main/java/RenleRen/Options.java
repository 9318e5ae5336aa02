package RenleRen;

import java.util.Iterator;
import java.util.Vector;

/** The options a command line may hold, found by short or long name with or without dashes. */
class Options {
	private Vector options = new Vector();

	public Options addOption(Option opt) {
		options.add(opt);
		return this;
	}

	// A new Vector each time, so callers may sort it.
	public Vector getOptions() {
		return new Vector(options);
	}

	public boolean hasOption(String name) {
		return getOption(name) != null;
	}

	public Option getOption(String name) {
		// Hyphens are stripped first, so -x, --x and x find the same option.
		name = OptionUtil.stripLeadingHyphens(name);
		for (Iterator it = options.iterator(); it.hasNext();) {
			Option opt = (Option) it.next();
			// The first option added wins when names repeat, and a short name may match another
			// option's long name.
			if (name.equals(opt.getOpt()) || name.equals(opt.getLongOpt()))
				return opt;
		}
		return null;
	}
}
