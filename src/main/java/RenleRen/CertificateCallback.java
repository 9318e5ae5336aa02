package RenleRen;

/** Receives what a certificate chain walker finds. */
interface CertificateCallback
{
	/**
	 * result is 0 with a null errorMsg when trusted, otherwise 1 with a message.
	 */
	void onChainResult(byte[] chain, String subjectDN, String issuerDN, String errorMsg, int result, int index);

	void onCertificate(byte[] publicKey, String subjectDN, String issuerDN, String errorMsg, boolean reject);

	void onError(int objId, String what);

	void onTrace(String errorMsg, int index, String trace, int type);

	void onMessage(String context);
}
