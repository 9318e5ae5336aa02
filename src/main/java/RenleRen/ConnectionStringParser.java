package RenleRen;

import java.util.Hashtable;

/**
 * Parses a connection string of name=value settings separated by ";". A value in single or double
 * quotes may hold ";". Names keep their case; values are kept as written.
 */
public class ConnectionStringParser {
    public static Hashtable parse(String connectString) throws DataException {
        Hashtable settings = new Hashtable();
        for (String part : StringUtils.split(connectString, false, ';', false)) {
            // Blank pieces, such as after a trailing ";", are skipped.
            if (part.trim().length() == 0) {
                continue;
            }
            int eq = part.indexOf('=');
            // Rejects a piece with no "=" or with an empty name, such as "=x". Only the first "="
            // splits, so "a=b=c" gives the value "b=c".
            if (eq <= 0) {
                throw new DataException("ConnectionString", "Invalid connection string: a setting must be given as name=value: [" + part.trim() + "]");
            }
            // The name is trimmed but the value keeps its spaces. A repeated name keeps its last
            // value.
            settings.put(part.substring(0, eq).trim(), part.substring(eq + 1));
        }
        return settings;
    }
}
