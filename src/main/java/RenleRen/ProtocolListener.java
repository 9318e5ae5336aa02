/*
 * Callbacks a protocol reader can raise for status, errors, notices, headers, named values and
 * flags, entries, records and numbered data blocks; every method returns nothing and gets the
 * event as plain arguments.
 */
package RenleRen;

public interface ProtocolListener {
	void sendStatus(int code, String text);
	void sendHeader(String value, int level, String objectType);
	void sendError(int code, String text);
	void sendCode(int code);
	void sendNotice(int code, String text);
	void setValue(String name, String value);
	void setFlags(String name, boolean[] sortFlags);
	void addEntry(String name, String value, String sortOrder, String filters, String objectName, boolean isNumeric);
	void writeRecord(byte[] block, String objectName, String sortOrder, String filters, boolean[] sortFlags);
	void setName(String name);
	void setLevel(int index);
	void sendMessage(String prompt, int hints, String message);
	void writeBlock(int sequenceNumber, long position, int datalen, byte[] data);
}
