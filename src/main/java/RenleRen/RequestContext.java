package RenleRen;

import java.util.ArrayList;

/**
 * One request to the service: the connection's settings (read as parameters), the request's own
 * inputs, and the rows it outputs. An output row is built with setOutput and added by pushOutput.
 */
public class RequestContext {
    private final ColumnInfo settings;
    private final ColumnInfo inputs = new ColumnInfo();
    private final ColumnInfo output = new ColumnInfo();
    private final ArrayList<ColumnInfo> outputs = new ArrayList<ColumnInfo>();

    public RequestContext(InternalConnection connection) {
        // Settings are taken from the connection once; getParameter reads them, never the inputs.
        this.settings = connection.getSettings();
    }

    public ColumnInfo getSettings() {
        return settings;
    }

    public String getParameter(String name) {
        return settings.get(name);
    }

    public String getInput(String name) {
        return inputs.get(name);
    }

    public void setInput(String name, String value) {
        inputs.set(name, value);
    }

    public ColumnInfo newItem() {
        // A new row, apart from the one being built.
        return new ColumnInfo();
    }

    public void setOutput(String name, String value) {
        output.set(name, value);
    }

    /** @return the row being built. */
    public ColumnInfo getOutputInfo() {
        return output;
    }

    /** Adds a copy of the row being built to the output rows and clears its values for the next. */
    public void pushOutput() {
        // QueryExecutor reads these rows in push order, so schema rows must be pushed before data
        // rows.
        outputs.add(output.copy());
        output.clear();
    }

    /** @return the rows output so far, in order. */
    public ArrayList<ColumnInfo> getOutputs() {
        // The live list; rows pushed later appear in it.
        return outputs;
    }
}
