package RenleRen;

/** An operation of the service that a request context runs: it reads the inputs and pushes output rows. */
public interface OperationInterface {
	/** @return the operation's description: its inputs and outputs. */
	public String getDescription();

	/**
	 * Reads its inputs from the context and adds each output row through pushOutput.
	 */
	public void execute(RequestContext context) throws DataException;
}
