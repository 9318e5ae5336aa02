package RenleRen;

import java.util.regex.Matcher;

/**
 * Wraps a Matcher so callers can walk matches and read the text between them.
 */
class RegexCursor {
    private Matcher matcher = null;
    private int matchStart = 0;
    private int matchEnd = 0;
    /**
     * End of the previous match; together with matchStart it marks the gap that getTextBefore
     * returns.
     */
    private int prevEnd = 0;
    private boolean found = false;
    private String input = "";

    /**
     * Creates an RegexCursor object from a Matcher
     * @param input The string being handled by the matcher
     * @param matcher A Matcher object
     */
    public RegexCursor(String input, Matcher matcher) {
        this.input = input;
        this.matcher = matcher;
        // Runs the first search at once, so isMatched is valid right after construction.
        reset();
    }

    /**
     * Returns whether the search done on the last reset had a match.
     *
     * @return true if the search done on the last reset had a match
     */
    public boolean isMatched() {
        return found;
    }

    /**
     * Finds the next match if it exists.
     *
     * @return true if there is a match, false otherwise
     */
    public boolean findNext() {
        boolean result = false;
        if (matcher != null) {
            // Positions only move on success, so after the last match they still describe that
            // match.
            if (result = matcher.find()) {
                prevEnd = matchEnd;
                matchStart = matcher.start();
                matchEnd = matcher.end();
            }

        }

        return result;
    }



      /**
        * True when the requested group of the current match is null or empty.
    * @param group Group number to check for emptyness
        * @return true when the group is missing or empty.
        */
       public boolean isGroupEmpty(int group){
               // Throws if there is no current match, because Matcher.group needs a successful
               // find.
               String returned = group(group);
               return (returned == null || (returned.length() == 0));
       }
    /**
     * Checks if the search done on the last reset had a match.
     *
     * @return true if the search done on the last reset had a match
     */
    public boolean hasMatch() {
        return found;
    }

    /**
     * Needs a non-null matcher and a current match.
     */
    public String group(int n) {
        return matcher.group(n);
    }

    /**
     * Resets the position of the cursor to the beginning.
     */
    public void reset() {
        if (matcher != null) {
            matcher.reset();
        }

        matchStart = 0;
        matchEnd = 0;
        prevEnd = 0;
        // The first match is searched for again on every reset; found records only that first
        // result.
        found = findNext();
    }

    /**
     * Gets the string between the end of the previous match
     * and the beginning of the current match.
     */
    public String getTextBefore() {
        // Example: input "a1b2" with pattern \d, on the second match prevEnd=2 and matchStart=3,
        // giving "b".
        return input.substring(prevEnd, matchStart);
    }

    /**
     * Appends the text before the current match followed by the given
     * replacement string to the buffer.
     *
     * @param sb The StringBuffer to use as the input for appendReplacement.
     * @param replace The string to replace the current match with.
     * @see Matcher#appendReplacement(StringBuffer, String)
     *
     */
    public void appendMatch(StringBuffer sb, String replace) {
        // Appends from the matcher's own append position, which is separate from prevEnd.
        matcher.appendReplacement(sb, replace);
    }

    /**
     * Replaces the current match with the given replacement string
     * and returns the text up to and including the replacement.
     *
     * @param r The string to replace the current match with.
     * @return The result of the replacement.
     * @see #appendAllMatches
     *
     */
    public String replaceFirst(String r) {
        StringBuffer sb = new StringBuffer();
        appendMatch(sb, r);
        return sb.toString();
    }

    /**
     * Returns the string after the current match, however
     * it does not reset the cursor.  Use this method in
     * conjunction with the appendAllMatches method to
     * use one step replace all logic.
     *
     * @return The text remaining after the last match was found
     * @see #appendAllMatches(StringBuffer, String)
     */
    public String getTextAfter() {
        // After appendAllMatches walks every match, this is the tail following the last one; with
        // no match it is the whole input.
        return input.substring(matchEnd);
    }

    /**
     * Appends the input to the buffer with every match replaced by the
     * given replacement string, then resets the cursor.
     * @param sb A StringBuffer to operate on
     * @param replacement String to use as the replacement in the Matcher.
     *                              This can contain back references
     */
    public void appendAllMatches(StringBuffer sb, String replacement) {
        // Resetting first restarts both the search and the matcher's append position, so earlier
        // appendMatch calls do not shift the output.
        reset();
        if (found) {
            do {
                this.appendMatch(sb, replacement);
            } while (this.findNext());
        }
        sb.append(this.getTextAfter());
        // Leaves the cursor back on the first match for later calls.
        reset();
    }

    /**
     * Replaces every subsequence of the input sequence that matches the
     * the current pattern with the given replacement String.
     *
     * @param replacement The string to be substituted for each match.
     * @return The resulting sequence
     */
    public String replaceAll(String replacement) {
        StringBuffer sb = new StringBuffer();
        appendAllMatches(sb, replacement);
        return sb.toString();
    }
}
