package RenleRen;

/**
 * Checks on strings.
 */
class StringCheck
{
    /** @return true when the string holds a character other than white space. */
    public static boolean hasText(String s)
    {
        // Null, empty and all-blank strings give false.
        return s != null && s.trim().length() > 0;
    }
}
