package RenleRen;

/**
 * Messages of the cursors' errors.
 */
class ErrorMessages
{
    /**
     * Used when a result passed to a cursor is not one of this driver's result sets.
     */
    public static final String WRONG_RESULT_TYPE = "The result is not a result set of this driver.";
}
