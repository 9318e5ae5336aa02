package RenleRen;

/** What a licence key says about itself. */
public class LicenseInfo {
    /** @return the licence type of a key: none without a key, and the code knows no key format. */
    public static String LIC_TYPE_OF_LICENSE(String key) {
        // NONE for every key, null included.
        return "NONE";
    }
}
