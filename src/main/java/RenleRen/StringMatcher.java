package RenleRen;

import java.util.regex.Pattern;

/**
 * Wildcard matching: * stands for any run of characters, ? for any one character; the whole
 * value must match.
 */
public class StringMatcher {

	public static boolean matches(String value, String pattern)
	{
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '*') {
				regex.append(".*");
			} else if (c == '?') {
				regex.append('.');
			} else {
				// Every other character is quoted, so a regex character such as . or ( matches
				// only itself.
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		// DOTALL lets * and ? match line breaks as well.
		return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(value).matches();
	}
}
