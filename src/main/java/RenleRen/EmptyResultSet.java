package RenleRen;

import java.util.ArrayList;

/** The result of a statement that gives no result set: no columns, no rows, only its update count. */
public class EmptyResultSet extends ResultSetImpl {
	public EmptyResultSet(int updateCount) {
		super(new String[0], new int[0], new ArrayList<Object[]>());
		// The update count is the whole result; the column and row lists stay empty.
		this.updateCount = updateCount;
	}
}
