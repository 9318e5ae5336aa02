package RenleRen;

/** What a column of a select list is: a (qualified) column name, a star, or any other expression. */
public enum ColumnKind {
	/**
	 * ColumnRef.toSql writes a Star without an alias.
	 */
	Column, Star, Formula
}
