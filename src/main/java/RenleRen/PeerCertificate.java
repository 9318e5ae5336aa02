package RenleRen;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import javax.security.auth.x500.X500Principal;

/**
 * An X.509 certificate, parsed by the JDK. A local certificate is read from a
 * PKCS#12 file with its private key and chain.
 */
class PeerCertificate
{
	/**
	 * OIDs mapped to the keywords written in names instead of OID.n.n.
	 */
	private static final Map<String, String> NAMES = new HashMap<String, String>();

	static
	{
		NAMES.put("2.5.4.8", "S");
		NAMES.put("2.5.4.12", "T");
		NAMES.put("2.5.4.5", "SERIALNUMBER");
		NAMES.put("2.5.4.17", "PostalCode");
		NAMES.put("1.2.840.113549.1.9.1", "E");
		NAMES.put("0.9.2342.19200300.100.1.25", "DC");
	}

	private X509Certificate certificate;

	private PrivateKey privateKey = null;

	private PeerCertificate[] chain = null;

	public PeerCertificate(byte[] encoded)
	{
		try
		{
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			certificate = (X509Certificate)factory.generateCertificate(new ByteArrayInputStream(encoded));
		}
		catch (Exception e)
		{
			// Any parse failure, null bytes included, becomes a no-certificate error.
			throw new ErrorUtils(SslEngine.ERR_NO_CERTIFICATE, "Invalid certificate: " + ErrorUtils.messageOf(e));
		}
	}

	private PeerCertificate(X509Certificate certificate)
	{
		this.certificate = certificate;
	}

	/** The first certificate with a private key in a PKCS#12 file. */
	public PeerCertificate(String fileName, String password)
	{
		// The same password opens the store and the key.
		try (InputStream in = new FileInputStream(fileName))
		{
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, password.toCharArray());
			for (Enumeration<String> e = store.aliases(); e.hasMoreElements();)
			{
				String alias = e.nextElement();
				// Only a key entry qualifies; entries of certificates alone are skipped.
				if (store.isKeyEntry(alias))
				{
					privateKey = (PrivateKey)store.getKey(alias, password.toCharArray());
					Certificate[] certs = store.getCertificateChain(alias);
					certificate = (X509Certificate)certs[0];
					chain = new PeerCertificate[certs.length];
					// The chain's first entry is this object itself, followed by the issuers in
					// store order.
					chain[0] = this;
					for (int i = 1; i < certs.length; i++)
					{
						chain[i] = new PeerCertificate((X509Certificate)certs[i]);
					}
					return;
				}
			}
		}
		catch (Exception e)
		{
			// Read, password and store errors all become one no-certificate error.
			throw new ErrorUtils(SslEngine.ERR_NO_CERTIFICATE, "Cannot read certificate file: " + ErrorUtils.messageOf(e));
		}
		// Reached only when the file holds no key entry.
		throw new ErrorUtils(SslEngine.ERR_NO_CERTIFICATE, "No private key in certificate file " + fileName);
	}

	/** The name as CN=..., O="...", with attributes of no keyword under their bare OID. */
	static String nameOf(X500Principal name)
	{
		// RFC 1779 output marks unmapped attributes as OID.n.n; the prefix is dropped at the start
		// and after each ", ", so OID.1.2.3=x becomes 1.2.3=x.
		return name.getName(X500Principal.RFC1779, NAMES).replaceAll("(^|, )OID\\.", "$1");
	}

	public String getSubject()
	{
		return nameOf(certificate.getSubjectX500Principal());
	}

	public String getIssuer()
	{
		return nameOf(certificate.getIssuerX500Principal());
	}

	/** @return 0 when the certificate is within its validity period */
	public int checkValidity()
	{
		try
		{
			certificate.checkValidity();
			return 0;
		}
		catch (Exception e)
		{
			// Both an expired and a not-yet-valid certificate give 1.
			return 1;
		}
	}

	public byte[] getEncoded()
	{
		try
		{
			return certificate.getEncoded();
		}
		catch (Exception e)
		{
			throw new ErrorUtils(e);
		}
	}

	public byte[] getRawBytes()
	{
		return getEncoded();
	}

	/** The chain from this certificate up; a certificate not read from a file is its own chain. */
	public PeerCertificate[] getChain()
	{
		return (chain != null) ? chain : new PeerCertificate[] { this };
	}

	public X509Certificate getX509()
	{
		return certificate;
	}

	public PublicKey getPublicKey()
	{
		return certificate.getPublicKey();
	}

	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}
}
