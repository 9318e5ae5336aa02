package RenleRen;

/** Receives the log of an SSL engine and confirms or refuses the peer's certificate. */
interface DebugSink
{
	void log(String message);

	/**
	 * Called with the peer's certificate; accept[0] comes in true when the certificate
	 * checked out and goes back as the decision.
	 */
	void confirmCertificate(byte[] certificate, String subject, String issuer, String error, boolean[] accept);
}
