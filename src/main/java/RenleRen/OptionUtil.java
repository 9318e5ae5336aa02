package RenleRen;

class OptionUtil {
	public static String stripLeadingHyphens(String s) {
		// Two hyphens are checked first, so --name loses both and not just one.
		if (s.startsWith("--"))
			return s.substring(2);
		if (s.startsWith("-"))
			return s.substring(1);
		return s;
	}

	// "a b" becomes a b; a value not wrapped in double quotes stays as it is.
	public static String stripQuotes(String s) {
		if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\""))
			return s.substring(1, s.length() - 1);
		return s;
	}
}
