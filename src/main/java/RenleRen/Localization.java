package RenleRen;

/** The language of the library's messages. */
public class Localization {
    private static String language = "en";

    public static void setLanguage(String language) {
        // The value is only stored here.
        Localization.language = language;
    }
}
