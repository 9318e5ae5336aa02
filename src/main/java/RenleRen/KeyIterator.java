package RenleRen;

import java.util.Enumeration;

/** Walks the keys of a table. */
class KeyIterator
{
	private Enumeration keys;

	public KeyIterator(Enumeration keys)
	{
		this.keys = keys;
	}

	public boolean hasNext()
	{
		return keys.hasMoreElements();
	}

	public Object next()
	{
		// Past the end this throws NoSuchElementException, as Enumeration does.
		return keys.nextElement();
	}
}
