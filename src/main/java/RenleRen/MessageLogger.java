package RenleRen;

/***
* An interface for abstracting a message logging framework.
*
*/
public interface MessageLogger 
{
	/**
	 * Sets the logger property.
	 * @param name name of the property
	 * @param value value of the property
	 */
	public void setProperty(String name, String value);
	
	/**
	 * Sets the logging level of the logger.
	 * @param level logging level to set.
	 */
	public void setLevel(int level);
	
	/**
	 * Sets the log messaging mask.
	 * @param mask the event types to log
	 */
	public void setMask(int mask);
	
	/**
	 * Logs message of the given level 
	 * @param level level of the message
	 * @param message message content
	 */
	public void logMessage( int level, String message);
		
	/**
	 * Logs an entry in the log
	 * @param className name of the class
	 * @param level level of the message
	 * @param line line number
	 * @param include include flag
	 */
	public void logEntry(String className, int level, int line, boolean include);
	
	/**
	 * Logs the details of the message other than the actual message content
	 * @param level level of the message
	 * @param catg category of the client logging the  message
	 * @param severity severity of the log message
	 * @param type type of the log message
	 * @param classFunction name of the class from which log message is coming
	 * @param time time of the operation
	 * @param overallOrSessionTime overall or session time
	 * @param logLevel level of the message
	 * @param message message content
	 */
	public void logDetail(int level, String catg, String severity, String type, String classFunction, String time, int overallOrSessionTime, int logLevel, String message);
	
	/**
	 * Logs the warning message.
	 * @param level level of the message
	 * @param msg message content
	 */
	public void logWarning(int level, String msg);
	
	/**
	 * Logs the error message.
	 * @param level level of the message
	 * @param msg message content
	 */
	public void logError(int level, String msg);
	
	/**
	 * Writes the log block with the given parameters.
	 * @param level level of the message
	 * @param size size of the block
	 * @param flags block flags
	 * @param data block data
	 * @param skip skip flag
	 */
	public void writeBlock(int level, long size, int flags, byte[] data, boolean skip);
	
	/**
	 * Logs a message with the class name it comes from.
	 * @param className name of the class from where this function call is received
	 * @param level level of the message
	 * @param msg message content
	 */
	public void logWithSource(String className, int level, String msg);
}
