package RenleRen;

import java.util.Hashtable;

class TableUtil
{
	public static Object get(Hashtable table, Object key)
	{
		// A null key gives null, where Hashtable.get would throw.
		return (key == null) ? null : table.get(key);
	}

	public static void put(Hashtable table, Object key, Object value)
	{
		// Hashtable refuses null keys and values, so either one throws here.
		table.put(key, value);
	}

	public static KeyIterator keys(Hashtable table)
	{
		return new KeyIterator(table.keys());
	}
}
