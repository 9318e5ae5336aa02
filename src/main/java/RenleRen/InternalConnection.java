package RenleRen;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The state of one driver connection: its settings, kept case-insensitively ("RTK" set is "rtk"
 * read), and what its statements share. Requests go to the service only when a caller needs data.
 */
public class InternalConnection {
  /**
   * Shared by all connections, so each open gets a distinct id, even across threads.
   */
  private static final AtomicInteger lastConnectionId = new AtomicInteger();

  private final ColumnInfo settings = new ColumnInfo();

  /** Who opened the connection, as "JDBC Driver". */
  public final String clientName;

  public String connectionUrl;

  /** True until a statement factory has checked the runtime key. */
  public boolean licenseCheckPending = true;

  /** The last result set a statement of this connection made, if any. */
  public ResultSet lastResult;

  /**
   * -1 until a cursor position is set.
   */
  private int cursorPosition = -1;

  /**
   * A new connection counts as closed until open is called.
   */
  private boolean closed = true;

  public InternalConnection(String clientName) {
    this.clientName = clientName;
  }

  public void setProperty(String name, String value) {
    settings.set(name, value);
  }

  public String getProperty(String name) {
    return settings.get(name);
  }

  public ColumnInfo getSettings() {
    return settings;
  }

  /**
   * Opens the connection: it gets its own id, under which the service's metadata is cached. With a
   * Logfile, the logger of that file writes the messages within the Verbosity level.
   */
  public void open() {
    // A reopened connection gets a new id, so it does not read metadata cached under its old one.
    settings.set("ConnectionId", Integer.toString(lastConnectionId.incrementAndGet()));
    if (!StringUtils.isNullOrEmpty(getProperty("Logfile"))) {
      // Verbosity is level 1 when it is missing or unreadable. The logger is shared per file, so
      // the last open sets its level.
      LoggerRegistry.getLogger(getProperty("Logfile")).setLevel(StringUtils.toInt(getProperty("Verbosity"), 1));
    }
    closed = false;
  }

  public void close() {
    if (!closed) {
      // Only an open connection evicts, so a second close leaves the cache alone.
      DbMetaCache.evict(getProperty("ConnectionId"));
    }
    closed = true;
  }

  public boolean isClosed() {
    return closed;
  }

  /** A message of the given level for the log file of the Logfile setting, if there is one. */
  public void log(String message, int level) {
    if (!StringUtils.isNullOrEmpty(getProperty("Logfile"))) {
      LoggerRegistry.getLogger(getProperty("Logfile")).logMessage(level, message);
    }
  }

  /** Each request runs to its end within the call that makes it, so none is left running or streaming. */
  public boolean isBusy() {
    return false;
  }

  public boolean isStreaming() {
    return false;
  }

  public void setCursorPosition(int cursorPosition) {
    this.cursorPosition = cursorPosition;
  }

  /** Releases what the last result held of the connection. */
  public void releaseConnection() {
    // This only drops the reference; the result set itself is not closed.
    lastResult = null;
  }

  public ResultSet getLastResult() {
    return lastResult;
  }

  /** The service generates no keys: an empty result. */
  public ResultSet getGeneratedKeys() {
    // A new empty result on each call, so callers share no state.
    return new ResultSetImpl(new String[0], new int[0], new ArrayList<Object[]>());
  }
}
