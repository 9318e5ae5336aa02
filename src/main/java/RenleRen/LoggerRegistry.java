package RenleRen;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * The message loggers, one per log file: each appends its messages to its file. A message is
 * written only when its level is within the logger's level (the Verbosity setting).
 */
public class LoggerRegistry implements MessageLogger
{
	private static Hashtable<String, LoggerRegistry> loggers = new Hashtable<String, LoggerRegistry>();

	private final File file;
	private Hashtable<String, String> properties = new Hashtable<String, String>();
	private int level = 1;
	private int mask;

	private LoggerRegistry(File file)
	{
		this.file = file;
	}

	/**
	 * Synchronized, so two threads asking for one file cannot create two loggers for it.
	 */
	public static synchronized MessageLogger getLogger(String file)
	{
		// Keyed by absolute path, so different spellings of one file share a logger and its level.
		String path = new File(file).getAbsolutePath();
		LoggerRegistry logger = loggers.get(path);
		if (logger == null)
		{
			logger = new LoggerRegistry(new File(path));
			loggers.put(path, logger);
		}
		return logger;
	}

	public void setProperty(String name, String value)
	{
		properties.put(name, value);
	}

	public void setLevel(int level)
	{
		// Shared by every connection that logs to this file.
		this.level = level;
	}

	public void setMask(int mask)
	{
		this.mask = mask;
	}

	public synchronized void logMessage(int level, String message)
	{
		// Lower levels matter more: a message is written when its level is at most the logger's.
		if (level > this.level)
			return;
		String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
		// The file is opened in append mode for each message and closed after it, so earlier
		// content is kept.
		try (FileWriter out = new FileWriter(file, true))
		{
			out.write(time + "\t" + level + "\t" + message + System.lineSeparator());
		}
		catch (IOException ex)
		{
			// a log that can't be written must not stop the work being logged
		}
	}

	public void logEntry(String className, int level, int line, boolean include)
	{
		if (include)
			logMessage(level, className + ":" + line);
	}

	public void logDetail(int level, String catg, String severity, String type, String classFunction, String time, int overallOrSessionTime, int logLevel, String message)
	{
		// The fields are joined by tabs after the time and level columns.
		logMessage(level, catg + "\t" + severity + "\t" + type + "\t" + classFunction + "\t" + time + "\t" + overallOrSessionTime + "\t" + logLevel + "\t" + message);
	}

	public void logWarning(int level, String msg)
	{
		logMessage(level, "Warning: " + msg);
	}

	public void logError(int level, String msg)
	{
		logMessage(level, "Error: " + msg);
	}

	public void writeBlock(int level, long size, int flags, byte[] data, boolean skip)
	{
		if (!skip)
			logMessage(level, new String(data, 0, (int) Math.min(size, data.length)));
	}

	public void logWithSource(String className, int level, String msg)
	{
		logMessage(level, "[" + className + "] " + msg);
	}
}
