package RenleRen;

/** The connection under an SSL engine, and the receiver of what the engine tells. */
interface TransportCallback
{
	/** Sends bytes to the peer; total is the length of the whole write. */
	void send(byte[] bytes, int offset, int length, int flags, int total);

	/** Hands decrypted application data on; returns how many bytes were taken. */
	int deliver(byte[] bytes, int offset, int length);

	void notifyReadable(boolean readable);

	void onDataWritten(byte[] bytes);

	void onError(ErrorUtils error);

	void onHandshakeComplete();

	/** Waits until the handshake is over. */
	void waitForHandshake();
}
