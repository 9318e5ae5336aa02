package RenleRen;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** String helpers shared by the library's classes. */
public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean areEqual(String a, String b) {
        return (a == null) ? b == null : a.equals(b);
    }

    public static int toInt(String s, int defaultValue) {
        try {
            // Null, non-numeric or out-of-range text gives the default, because the catch covers
            // every exception.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean toBoolean(String s, boolean defaultValue) {
        if (isEmpty(s)) {
            return defaultValue;
        }
        s = s.trim();
        // Only empty text gives the default. Any other text that is not true, yes or 1 gives
        // false; "maybe" gives false.
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1");
    }

    /** Replaces each {i} in the pattern with the i-th value. */
    public static String format(String pattern, String[] values) {
        StringBuilder sb = new StringBuilder(pattern);
        for (int i = 0; i < values.length; i++) {
            String mark = "{" + i + "}";
            // A null value removes the mark.
            String value = (values[i] == null) ? "" : values[i];
            // The search resumes after the inserted value, so a value holding its own mark is not
            // replaced again. A value holding a later mark is still replaced in a later pass:
            // "{0}-{1}" with {"{1}", "x"} gives "x-x".
            for (int p = sb.indexOf(mark); p >= 0; p = sb.indexOf(mark, p + value.length())) {
                sb.replace(p, p + mark.length(), value);
            }
        }
        return sb.toString();
    }

    /** The short name of an object's class, as messages name their source. */
    public static String nameOf(Object o) {
        return o.getClass().getSimpleName();
    }

    /** A number as text: whole numbers without a fraction, others as Java prints a double. */
    public static String formatNumber(double d) {
        // Only whole values below 1e15 print as a long: 3.0 gives "3", 3.5 gives "3.5", 1e20 gives
        // "1.0E20" and NaN gives "NaN".
        if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
            return Long.toString((long) d);
        }
        return Double.toString(d);
    }

    public static String combinePath(String path, String file) {
        if (isEmpty(path)) {
            return file;
        }
        if (isEmpty(file)) {
            return path;
        }
        // A slash is added only when the path lacks one. A leading slash on file is kept, so "a/"
        // and "/b" give "a//b".
        return path.endsWith("/") ? path + file : path + "/" + file;
    }

    public static String escapeXml(String s) {
        // Null gives empty text, not "null".
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String base64Encode(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Splits at the separator. Quoted parts (single or double quotes) keep their separators;
     * keepQuotes leaves the quotes on, trim trims each part.
     */
    public static String[] split(String s, boolean keepQuotes, char separator, boolean trim) {
        List<String> parts = new ArrayList<String>();
        // Null gives no parts, but empty text gives one empty part, and "a,,b" gives an empty
        // middle part.
        if (s == null) {
            return new String[0];
        }
        StringBuilder sb = new StringBuilder();
        char quote = 0;
        for (char c : s.toCharArray()) {
            // Inside quotes only the same quote ends the run, so the other quote kind and
            // separators are plain text. An unclosed quote runs to the end.
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                    if (!keepQuotes) continue;
                }
                sb.append(c);
            } else if (c == '\'' || c == '"') {
                quote = c;
                if (keepQuotes) sb.append(c);
            } else if (c == separator) {
                parts.add(trim ? sb.toString().trim() : sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        // The last part is always added, so n separators outside quotes give n+1 parts.
        parts.add(trim ? sb.toString().trim() : sb.toString());
        return parts.toArray(new String[0]);
    }

    /** Copies every value of one item into another; without overwrite, values the target has stay. */
    public static void copyAttributes(ColumnInfo from, ColumnInfo to, boolean overwrite) {
        for (String name : from.getNames()) {
            // Without overwrite, only names whose value in the target is null get set.
            if (overwrite || to.get(name) == null) {
                to.set(name, from.get(name));
            }
        }
    }
}
