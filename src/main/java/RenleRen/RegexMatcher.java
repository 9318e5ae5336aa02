/*
 * Compiles a regex from a small flag bitmask and hands out RegexCursor objects that match it
 * against given strings.
 */
package RenleRen;

import java.util.regex.Pattern;

class RegexMatcher
{
    private int flags = 0;
    private Pattern pattern = null;

    public RegexMatcher(String regex)
    {
        this(regex, 0);
    }

    public RegexMatcher(String stringPattern, int flags)
    {
        this.flags = 0;
        // Bit 1 selects DOTALL and then bit 2 is ignored; bit 4 adds case folding on its own, so
        // flags 7 give DOTALL with CASE_INSENSITIVE.
        if((flags & 1) == 1)
            this.flags |= Pattern.DOTALL;
        else
        if((flags & 2) == 2)
            this.flags |= Pattern.MULTILINE;
        if((flags & 4) == 4)
            this.flags |= Pattern.CASE_INSENSITIVE;
        pattern = Pattern.compile(stringPattern, this.flags);
    }

    public RegexCursor newMatcher(String sequence)
    {
        return new RegexCursor(sequence, pattern.matcher(sequence));
    }

    public static String replaceFirst(String input, String regex, String newText)
    {
        RegexMatcher matcher = new RegexMatcher(regex, 0);
        RegexCursor cursor = matcher.newMatcher(input);
        // With no match the input comes back unchanged; otherwise the replaced part is followed by
        // the text after the match.
        if(!cursor.hasMatch())
            return input;
        else
            return cursor.replaceFirst(newText) + cursor.getTextAfter();
    }
}
