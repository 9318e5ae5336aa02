package RenleRen;

import java.io.File;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * Checks a certificate against a root store, and lists the store. The root
 * store "ROOT" is the JDK's trusted certificates. Mode 0 verifies a
 * certificate; mode 1 lists the store through enumerate.
 */
class CertChainWalker
{
	private CertificateCallback resultCallback;

	private CertificateCallback errorCallback;

	/**
	 * Null until a store is opened. verify opens "ROOT" on demand; enumerate lists nothing while
	 * it is null.
	 */
	private List<X509Certificate> store = null;

	private PeerCertificate certificate = null;

	private int mode = 0;

	public CertChainWalker(CertificateCallback resultCallback, CertificateCallback errorCallback)
	{
		this.resultCallback = resultCallback;
		this.errorCallback = errorCallback;
	}

	public void openStore(String name)
	{
		// The empty list is set first, so an unknown name or a failed load still leaves a store.
		// verify then reports not trusted instead of reopening it.
		store = new ArrayList<X509Certificate>();
		if (!"ROOT".equals(name))
		{
			errorCallback.onError(0, "Unknown certificate store: " + name);
			return;
		}
		try
		{
			File file = new File(System.getProperty("java.home"), "lib/security/cacerts");
			// A null password reads the entries without checking the store's integrity.
			KeyStore keyStore = KeyStore.getInstance(file, (char[])null);
			for (Enumeration<String> e = keyStore.aliases(); e.hasMoreElements();)
			{
				String alias = e.nextElement();
				// Only trusted-certificate entries are taken; key entries are skipped.
				if (keyStore.isCertificateEntry(alias))
				{
					store.add((X509Certificate)keyStore.getCertificate(alias));
				}
			}
		}
		catch (Exception e)
		{
			errorCallback.onError(0, "Cannot open certificate store: " + ErrorUtils.messageOf(e));
		}
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setCertificate(PeerCertificate certificate)
	{
		this.certificate = certificate;
	}

	public void reset()
	{
		store = null;
		certificate = null;
		mode = 0;
	}

	/** Reports 0 when the certificate is in the store or signed by a certificate in it. */
	public void verify()
	{
		if (store == null)
		{
			openStore("ROOT");
		}
		// setCertificate must come first.
		X509Certificate cert = certificate.getX509();
		int result = 1;
		String error = "The certificate is not issued by a trusted root.";
		for (X509Certificate root : store)
		{
			// Only one level is checked: the certificate itself, or one whose issuer name matches
			// a root and whose signature that root's key verifies.
			if (root.equals(cert) || (root.getSubjectX500Principal().equals(cert.getIssuerX500Principal()) && signs(root, cert)))
			{
				result = 0;
				error = null;
				break;
			}
		}
		resultCallback.onChainResult(certificate.getEncoded(), certificate.getSubject(), certificate.getIssuer(), error,
				result, 0);
	}

	private static boolean signs(X509Certificate issuer, X509Certificate cert)
	{
		try
		{
			// Any failure counts as not signed: a wrong key, a bad signature or an unsupported
			// algorithm.
			cert.verify(issuer.getPublicKey());
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public void enumerate()
	{
		// Lists only in mode 1 and after a store has been opened.
		if (mode != 1 || store == null)
		{
			return;
		}
		for (X509Certificate cert : store)
		{
			resultCallback.onCertificate(cert.getPublicKey().getEncoded(), inOrder(cert.getSubjectX500Principal()),
					PeerCertificate.nameOf(cert.getIssuerX500Principal()), null, false);
		}
	}

	/** The name as PeerCertificate.nameOf gives it, with its RDNs in the certificate's own order (most general first). */
	private static String inOrder(X500Principal name)
	{
		StringBuilder s = new StringBuilder();
		try
		{
			// getRdns returns the rightmost RDN first, which is the most general, so the names
			// come out in certificate order.
			for (Rdn rdn : new LdapName(name.getName()).getRdns())
			{
				s.append(s.length() == 0 ? "" : ", ").append(PeerCertificate.nameOf(new X500Principal(rdn.toString())));
			}
		}
		catch (InvalidNameException e)
		{
			// An unparsable name is rethrown unchecked.
			throw new ErrorUtils(e);
		}
		return s.toString();
	}
}
