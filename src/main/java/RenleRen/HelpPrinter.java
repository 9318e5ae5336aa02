/*
 * Prints usage text to standard output: the syntax line, a sorted table of options, then an
 * optional footer, each wrapped to a width. Option rendering takes two passes over the sorted
 * list, first building each "-x,--long <arg>" prefix and finding the widest, then padding every
 * prefix to that width so descriptions start in one column. Wrapped continuation lines are
 * indented to that column.
 */
package RenleRen;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

class HelpPrinter {
	public static final int DEFAULT_WIDTH = 100;
	public static final int DEFAULT_LEFT_PAD = 1;
	public static final int DEFAULT_DESC_PAD = 3;
	public static final String DEFAULT_OPT_PREFIX = "-";
	public static final String DEFAULT_LONG_OPT_PREFIX = "--";
	public int width = DEFAULT_WIDTH;
	public int leftPad = DEFAULT_LEFT_PAD;
	public int descPad = DEFAULT_DESC_PAD;
	public String newLine = System.getProperty("line.separator");
	public String optPrefix = DEFAULT_OPT_PREFIX;
	public String longOptPrefix = DEFAULT_LONG_OPT_PREFIX;
	private Comparator comparator = new OptionComparator();
	
	public void printHelp(String cmdLineSyntax, Options options) {
		printHelpWidth(width, cmdLineSyntax, options, "");
	}
	
	private void printHelpWidth(int width, String cmdLineSyntax, Options options, String footer) {
		PrintWriter pw = new PrintWriter(System.out);
		printHelpSections(pw, width, cmdLineSyntax, options, leftPad, descPad, footer);
		pw.flush();
	}
	
	private void printHelpSections(PrintWriter pw, int width, String cmdLineSyntax, Options options, int leftPad, int descPad, String footer) {
		if (!StringUtils.isEmpty(cmdLineSyntax)) {
			printText(pw, width, cmdLineSyntax);
		}

		renderOptions(pw, width, options, leftPad, descPad);

		if (!StringUtils.isEmpty(footer)) {
			printText(pw, width, footer);
		}
	}
	
	private void renderOptions(PrintWriter pw, int width, Options options, int leftPad, int descPad) {
		StringBuffer sb = new StringBuffer();
		String lpad = createPadding(leftPad);
		String dpad = createPadding(descPad);
		int max = 0;

		Vector prefixList = new Vector();

		Vector optList = options.getOptions();
		// Sorts the Vector returned by getOptions in place, by key, ignoring case.
		Collections.sort(optList, comparator);
		Iterator it = optList.iterator();

		while (it.hasNext()) {
			Option option = (Option) it.next();
			StringBuffer optBuf = new StringBuffer(8);

			if (option.getOpt() == null) {
				// The three spaces match the width of a one-character "-x," so long names line up
				// whether or not a short name exists.
				optBuf.append(lpad).append("   " + longOptPrefix)
						.append(option.getLongOpt());
			} else {
				optBuf.append(lpad).append(optPrefix).append(option.getOpt());
				if (option.hasLongOpt()) {
					optBuf.append(',').append(longOptPrefix).append(
							option.getLongOpt());
				}
			}

			if (option.hasArg()) {
				if (option.hasArgName()) {
					optBuf.append(" <").append(option.getArgName()).append(
							">");
				} else {
					// An argument with no name still gets a separating space.
					optBuf.append(' ');
				}
			}

			prefixList.add(optBuf);
			max = (optBuf.length() > max) ? optBuf
					.length() : max;
		}
		
		int x = 0;
		// Walks the same sorted list again, so index x pairs each option with the prefix built for
		// it in the first pass.
		Iterator it2 = optList.iterator();
		while (it2.hasNext()) {
			Option option = (Option) it2.next();
			StringBuffer optBuf = new StringBuffer(prefixList.get(x++)
					.toString());

			if (optBuf.length() < max) {
				optBuf.append(createPadding(max - optBuf.length()));
			}

			optBuf.append(dpad);

			// Continuation lines start under the description; with max 20 and descPad 3 they are
			// indented 23 spaces.
			int nextLineTabStop = max + descPad;

			if (option.getDescription() != null) {
				optBuf.append(option.getDescription());
			}

			renderWrapped(sb, width, nextLineTabStop, optBuf.toString());

			sb.append(newLine);
		}
		// println adds one more line separator after the last row's own.
		pw.println(sb.toString());
	}
	
	private void printWrapped(PrintWriter pw, int width, int nextLineTabStop, String text) {
		StringBuffer sb = new StringBuffer(text.length());
		renderWrapped(sb, width, nextLineTabStop, text);
		pw.println(sb.toString());
	}
	
	private void printText(PrintWriter pw, int width, String text) {
		printWrapped(pw, width, 0, text);
	}

	/**
	 * Writes text into sb broken at width; the first line is not indented, later lines get
	 * nextLineTabStop spaces.
	 */
	private StringBuffer renderWrapped(StringBuffer sb, int width, int nextLineTabStop, String text) {
		int pos = findWrapPos(text, width, 0);
		if (pos == -1) {
			sb.append(rtrim(text));
			return sb;
		}
		sb.append(rtrim(text.substring(0, pos))).append(newLine);
		// An indent at or beyond the width would leave no room for text, so it falls back to one
		// space.
		if (nextLineTabStop >= width) {
			nextLineTabStop = 1;
		}
		String padding = createPadding(nextLineTabStop);

		while (true) {
			text = padding + text.substring(pos).trim();
			pos = findWrapPos(text, width, 0);

			if (pos == -1) {
				sb.append(text);
				return sb;
			}

			// A break at the last padding space means the line's only space is the indent; reusing
			// it would yield the same text forever, so the word is cut hard at width.
			if ((text.length() > width) && (pos == nextLineTabStop - 1)) {
				pos = width;
			}

			sb.append(rtrim(text.substring(0, pos))).append(newLine);
		}
	}
	
	// Returns the index at which to break the line, or -1 if the rest fits.
	private int findWrapPos(String text, int width, int startPos) {
		int pos = -1;

		// A newline or tab within the width forces a break just after it.
		if (((pos = text.indexOf('\n', startPos)) != -1) && (pos <= width)) {
			return pos + 1;
		} else if (((pos = text.indexOf('\t', startPos)) != -1)
				&& (pos <= width)) {
			return pos + 1;
		} else if ((startPos + width) >= text.length()) {
			return -1;
		}

		pos = startPos + width;

		// Scans back from the width limit for the nearest space or line break.
		for (; pos >= startPos; --pos) {
			final char c = text.charAt(pos);

			if ((c == ' ') || (c == '\n') || (c == '\r')) {
				break;
			}
		}

		if (pos > startPos) {
			return pos;
		}

		pos = startPos + width;

		// With no space before the limit, scans forward so an overlong word overflows the line
		// instead of being split; -1 when no break follows.
		for (; pos < text.length(); ++pos) {
			final char c = text.charAt(pos);

			if ((c == ' ') || (c == '\n') || (c == '\r')) {
				break;
			}
		}

		return (pos == text.length()) ? (-1) : pos;
	}
	
	/**
	 * Zero or negative length gives an empty string.
	 */
	private String createPadding(int len) {
		StringBuffer sb = new StringBuffer(len);
		for (int i = 0; i < len; ++i) {
			sb.append(' ');
		}
		return sb.toString();
	}
	
	private String rtrim(String s) {
		if ((s == null) || (s.length() == 0)) {
			return s;
		}
		int pos = s.length();
		while ((pos > 0) && Character.isWhitespace(s.charAt(pos - 1))) {
			--pos;
		}
		return s.substring(0, pos);
	}
	
	/**
	 * Orders options by key, ignoring case.
	 */
	private class OptionComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			Option opt1 = (Option) o1;
			Option opt2 = (Option) o2;
			return opt1.getKey().compareToIgnoreCase(opt2.getKey());
		}
	}
}
