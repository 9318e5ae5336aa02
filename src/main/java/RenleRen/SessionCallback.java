package RenleRen;

/** The store of SSL sessions a server can resume. */
interface SessionCallback
{
	/**
	 * It is kept under the host that Section.getKey returns.
	 */
	void saveSession(Section session);

	/** @return the saved session with this id, or null */
	Section findSession(byte[] sessionId);
}
