package RenleRen;

/** An SSL connection over a transport the caller pumps. */
interface SslTransport
{
	void startHandshake(TransportCallback callback) throws ErrorUtils;

	/**
	 * The caller feeds in the bytes it read from its own transport through this method.
	 */
	void receiveData(byte[] bytes, int offset, int length) throws ErrorUtils;

	void sendData(byte[] bytes, int offset, int length, int flags) throws ErrorUtils;

	int readAppData(byte[] buffer, int offset, int length);

	void close();
}
