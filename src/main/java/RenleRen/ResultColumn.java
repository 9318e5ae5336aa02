package RenleRen;

/** A token of SQL text as SqlTokenizer reads it: its text, and the name it stands for. */
public class ResultColumn {
    public String text;
    public String name;

    public ResultColumn(String text) {
        this.text = text;
        this.name = text;
    }

    /** A token equals a string of the same text, case ignored (keywords). */
    public boolean equals(Object o) {
        if (o instanceof String) {
            return text.equalsIgnoreCase((String) o);
        }
        return (o instanceof ResultColumn) && text.equalsIgnoreCase(((ResultColumn) o).text);
    }

    public int hashCode() {
        return text.toUpperCase().hashCode();
    }

    public String toString() {
        return name;
    }
}
