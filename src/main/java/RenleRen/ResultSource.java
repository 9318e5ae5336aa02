package RenleRen;

/**
 * A result that a RowSource can be opened over.
 */
interface ResultSource
{
}
