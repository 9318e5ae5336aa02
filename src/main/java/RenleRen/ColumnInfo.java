package RenleRen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An item of named values: a connection's settings, one record read from XML, one output row.
 * Names are case-insensitive and kept in the order they were first set; a name may hold several
 * values (added with add).
 */
public class ColumnInfo {
    /**
     * Keys are lower-cased names. Replacing a value with set keeps the name's original place in
     * the order.
     */
    private final LinkedHashMap<String, ArrayList<String>> values = new LinkedHashMap<String, ArrayList<String>>();
    private Map columnIndexes;
    private boolean polymorphic;

    /** @return the first value of the name, or null. */
    public String get(String name) {
        ArrayList<String> v = values.get(name.toLowerCase());
        return (v == null || v.isEmpty()) ? null : v.get(0);
    }

    public void set(String name, String value) {
        ArrayList<String> v = new ArrayList<String>();
        v.add(value);
        // Replaces every value of the name with one. A null value makes get return null, as if
        // unset, but getProperty still finds the name.
        values.put(name.toLowerCase(), v);
    }

    /** Adds one more value under the name. */
    public void add(String name, String value) {
        String key = name.toLowerCase();
        if (!values.containsKey(key)) {
            values.put(key, new ArrayList<String>());
        }
        values.get(key).add(value);
    }

    /** @return the index-th value of the name, or null. */
    public String getAt(String name, int index) {
        ArrayList<String> v = values.get(name.toLowerCase());
        // Only an index past the end gives null; a negative index throws.
        return (v == null || index >= v.size()) ? null : v.get(index);
    }

    public int getCount(String name) {
        ArrayList<String> v = values.get(name.toLowerCase());
        return (v == null) ? 0 : v.size();
    }

    /** @return the first values of the names that match the pattern, where * stands for any text. */
    public String[] getValues(String pattern) {
        // Each * ends the quoted text, inserts .*, and reopens the quote: "db*" becomes
        // \Qdb\E.*\Q\E. The whole name must match.
        String regex = ("\\Q" + pattern.toLowerCase() + "\\E").replace("*", "\\E.*\\Q");
        List<String> found = new ArrayList<String>();
        for (Map.Entry<String, ArrayList<String>> e : values.entrySet()) {
            if (e.getKey().matches(regex) && !e.getValue().isEmpty()) {
                found.add(e.getValue().get(0));
            }
        }
        return found.toArray(new String[0]);
    }

    /** @return the names set, in the order they were first set (lower-cased). */
    public String[] getNames() {
        return values.keySet().toArray(new String[0]);
    }

    /** Marks an item whose names are not fixed by a schema, as the data rows of a query. */
    public void setPolymorphic(boolean polymorphic) {
        this.polymorphic = polymorphic;
    }

    public boolean isPolymorphic() {
        return polymorphic;
    }

    /** Sets which position of the values given to setValues each name takes. */
    public void setColumnIndexes(Map columnIndexes) {
        this.columnIndexes = columnIndexes;
    }

    /** Sets each name of the column indexes to the value at its position. */
    public void setValues(List values) {
        // setColumnIndexes must come first. Its keys are names and its values Integer positions in
        // the list; a position past the end throws.
        for (Object name : columnIndexes.keySet()) {
            Object value = values.get((Integer) columnIndexes.get(name));
            set((String) name, (value == null) ? null : value.toString());
        }
    }

    /** @return a copy of the values and the flags; later changes of either item leave the other alone. */
    public ColumnInfo copy() {
        ColumnInfo c = new ColumnInfo();
        for (Map.Entry<String, ArrayList<String>> e : values.entrySet()) {
            c.values.put(e.getKey(), new ArrayList<String>(e.getValue()));
        }
        // The column index map is the same object in both items.
        c.columnIndexes = columnIndexes;
        c.polymorphic = polymorphic;
        return c;
    }

    /** Removes the values; the flags stay. */
    public void clear() {
        values.clear();
    }

    /** @return the first value of the name; a name not set is an error. */
    public String getProperty(String name) throws DataException {
        // A name set to null is found here and returns null without an error.
        if (!values.containsKey(name.toLowerCase())) {
            throw new DataException(name, "No value named " + name + ".");
        }
        return get(name);
    }
}
