package RenleRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;
import javax.security.auth.x500.X500Principal;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class SslEngineTest
{
	static
	{
		// The JDK peer may use TLS 1.0, SSL 3.0, DES, 3DES and RSA key exchange in this test's run only.
		Security.setProperty("jdk.tls.disabledAlgorithms",
				"TLSv1.1, DTLSv1.0, RC4, MD5withRSA, DH keySize < 1024, EC keySize < 224, anon, NULL, ECDH");
	}

	@TempDir
	static File dir;

	static String p12;

	static SSLContext jdk;

	static X509KeyManager keys;

	static TrustManager[] trust;

	/**
	 * Shared by every Pipe and keyed by Arrays.toString, since byte[] compares by identity. A
	 * later server engine finds the session an earlier one saved, which is what
	 * secondConnectionResumesSession relies on.
	 */
	static final Map<String, Section> sessions = new ConcurrentHashMap<>();

	/**
	 * Each JDK peer and each socket reader needs its own thread.
	 */
	static final ExecutorService pool = Executors.newCachedThreadPool();

	@BeforeAll
	static void makeCertificate() throws Exception
	{
		p12 = new File(dir, "test.p12").getPath();
		// This uses the running JDK's keytool. The one self-signed entry serves as both key and
		// trust store, so the JDK peers accept the engine's certificate and the engine sees
		// CN=localhost.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "test",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", p12, "-storepass", "secret").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance(new File(p12), "secret".toCharArray());
		KeyManagerFactory keyFactory = KeyManagerFactory.getInstance("SunX509");
		keyFactory.init(store, "secret".toCharArray());
		keys = (X509KeyManager)keyFactory.getKeyManagers()[0];
		TrustManagerFactory trustFactory = TrustManagerFactory.getInstance("PKIX");
		trustFactory.init(store);
		trust = trustFactory.getTrustManagers();
		jdk = SSLContext.getInstance("TLS");
		jdk.init(new KeyManager[] { keys }, trust, null);
	}

	/** The caller's side of an engine: its transport, log, certificate check and session store. */
	static class Pipe implements TransportCallback, DebugSink, SessionCallback
	{
		final SslEngine engine;
		/**
		 * out starts in memory so that pump and taken can read what the engine sent without a
		 * socket. Once over() replaces it with the socket's stream, those casts would fail.
		 */
		OutputStream out = new ByteArrayOutputStream();
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Written by the engine on the reader thread and read by the test thread.
		 */
		volatile ErrorUtils error;
		boolean accept = true;
		String subject;

		Pipe(boolean server, String protocol)
		{
			engine = new SslEngine(server);
			engine.setEnabledProtocols(protocol.equals("SSLv3") ? SslEngine.PROTOCOL_SSL3_FLAG : SslEngine.PROTOCOL_TLS1_FLAG);
			engine.setDebugSink(this);
			engine.setSessionListener(this);
			if (server)
				engine.setLocalCertificate(new PeerCertificate(p12, "secret"));
			else
				engine.setPeerHost("localhost");
		}

		public void send(byte[] b, int off, int len, int flags, int total)
		{
			try { out.write(b, off, len); } catch (IOException e) { throw new UncheckedIOException(e); }
		}
		/**
		 * Synchronized with text(), because the reader thread appends while the test polls.
		 */
		public synchronized int deliver(byte[] b, int off, int len) { data.write(b, off, len); return len; }
		public void notifyReadable(boolean readable) {}
		public void onDataWritten(byte[] bytes) {}
		public void onError(ErrorUtils e) { error = e; }
		public void onHandshakeComplete() { done.countDown(); }
		public void waitForHandshake() {}
		public void log(String message) {}
		public void confirmCertificate(byte[] cert, String subject, String issuer, String err, boolean[] ok)
		{
			this.subject = subject;
			// ok[0] carries the answer. false makes the client abort the handshake, as
			// refusedCertificateEndsHandshake expects.
			ok[0] = accept;
		}
		public void saveSession(Section s) { sessions.put(Arrays.toString(s.getSessionId()), s); }
		public Section findSession(byte[] id) { return sessions.get(Arrays.toString(id)); }

		/** Starts the handshake over the socket, pumping what it reads into the engine, and waits for its end. */
		Pipe over(Socket socket) throws Exception
		{
			// Must be set before startHandshake, since the first flight goes out through send.
			out = socket.getOutputStream();
			engine.startHandshake(this);
			pool.submit(() -> {
				byte[] buf = new byte[4096];
				// Stops at end of stream. An exception here ends up only in the discarded Future.
				for (int n; (n = socket.getInputStream().read(buf)) > 0;)
					engine.receiveData(buf, 0, n);
				return null;
			});
			// Bounded wait. The test fails if onHandshakeComplete is not called within 20 s.
			assertTrue(done.await(20, TimeUnit.SECONDS));
			return this;
		}

		void write(String text)
		{
			byte[] b = text.getBytes(StandardCharsets.UTF_8);
			engine.sendData(b, 0, b.length, 0);
		}

		String line() throws Exception
		{
			// Polls up to 200 × 50 ms = 10 s for a newline, then returns whatever arrived either
			// way.
			for (int i = 0; i < 200 && !text().contains("\n"); i++)
				Thread.sleep(50);
			return text();
		}

		synchronized String text() { return data.toString(StandardCharsets.UTF_8); }
	}

	/** A JDK server answering one line with its protocol and suite. */
	static int jdkServer(String protocol, String suite) throws Exception
	{
		// Serves a single connection. The try closes the listening socket after the one answer.
		SSLServerSocket ss = (SSLServerSocket)jdk.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
		ss.setEnabledProtocols(new String[] { protocol });
		ss.setEnabledCipherSuites(new String[] { suite });
		pool.submit(() -> {
			try (ss; Socket s = ss.accept())
			{
				String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
				SSLSession session = ((SSLSocket)s).getSession();
				s.getOutputStream().write((session.getProtocol() + " " + session.getCipherSuite() + " " + line + "\n").getBytes());
				return null;
			}
		});
		return ss.getLocalPort();
	}

	/** A JDK client sending a line to the port; gives the answer line. */
	static Future<String> jdkClient(SSLContext context, int port, String protocol, String suite)
	{
		return pool.submit(() -> {
			try (SSLSocket s = (SSLSocket)context.getSocketFactory().createSocket("localhost", port))
			{
				// with the host checked, the JDK resumes a session that has no extended master secret
				SSLParameters params = new SSLParameters(new String[] { suite }, protocol.split(","));
				params.setEndpointIdentificationAlgorithm("HTTPS");
				s.setSSLParameters(params);
				s.getOutputStream().write("hello\n".getBytes());
				return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
			}
		});
	}

	static String clientRun(String protocol, String suite) throws Exception
	{
		Pipe c = new Pipe(false, protocol).over(new Socket(InetAddress.getLoopbackAddress(), jdkServer(protocol, suite)));
		c.write("hello\n");
		return c.line();
	}

	static Pipe serverRun(ServerSocket ss, String protocol, String suite) throws Exception
	{
		Future<String> answer = jdkClient(jdk, ss.getLocalPort(), protocol, suite);
		// The engine side is built with TLSv1 alone, while the JDK client keeps SSLv2Hello.
		Pipe s = new Pipe(true, protocol.replace("SSLv2Hello,", "")).over(ss.accept());
		assertEquals("hello\n", s.line());
		// The engine reports whether it resumed, and the JDK client returns that line, so both
		// sides must agree.
		s.write(s.engine.isResuming() + "\n");
		s.engine.close();
		assertEquals(String.valueOf(s.engine.isResuming()), answer.get(20, TimeUnit.SECONDS));
		return s;
	}

	@Test
	void clientWithJdkServer() throws Exception
	{
		assertEquals("TLSv1 SSL_RSA_WITH_3DES_EDE_CBC_SHA hello\n", clientRun("TLSv1", "SSL_RSA_WITH_3DES_EDE_CBC_SHA"));
	}

	@Test
	void serverWithJdkClient() throws Exception
	{
		try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
		{
			assertFalse(serverRun(ss, "TLSv1", "SSL_RSA_WITH_3DES_EDE_CBC_SHA").engine.isHandshaking());
		}
	}

	@Test
	void serverTakesSsl2FormatHello() throws Exception
	{
		try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
		{
			assertFalse(serverRun(ss, "SSLv2Hello,TLSv1", "SSL_RSA_WITH_3DES_EDE_CBC_SHA").engine.isHandshaking());
		}
	}

	@Test
	void secondConnectionResumesSession() throws Exception
	{
		try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
		{
			assertFalse(serverRun(ss, "TLSv1", "SSL_RSA_WITH_3DES_EDE_CBC_SHA").engine.isResuming());
			// Same JDK context and shared session map, so the second handshake resumes the first
			// session.
			assertTrue(serverRun(ss, "TLSv1", "SSL_RSA_WITH_3DES_EDE_CBC_SHA").engine.isResuming());
		}
	}

	@Test
	void refusedCertificateEndsHandshake() throws Exception
	{
		Pipe c = new Pipe(false, "TLSv1");
		c.accept = false;
		c.over(new Socket(InetAddress.getLoopbackAddress(), jdkServer("TLSv1", "SSL_RSA_WITH_3DES_EDE_CBC_SHA")));
		assertEquals("CN=localhost", c.subject);
		assertTrue(c.engine.isHandshaking());
		assertEquals(SslEngine.ERR_HANDSHAKE_FAILURE, c.error.getCode());
		assertEquals("Server certificate validation failed. Connection aborted.", c.error.getMessage());
	}

	@Test
	void certificateRequestNamesTheTrustedRoots() throws Exception
	{
		Set<Principal> asked = ConcurrentHashMap.newKeySet();
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(new KeyManager[] { new X509ExtendedKeyManager()
		{
			public String chooseClientAlias(String[] types, Principal[] issuers, Socket s)
			{
				asked.addAll(Arrays.asList(issuers));
				return "test";
			}
			public X509Certificate[] getCertificateChain(String alias) { return keys.getCertificateChain(alias); }
			public PrivateKey getPrivateKey(String alias) { return keys.getPrivateKey(alias); }
			public String[] getClientAliases(String type, Principal[] issuers) { return null; }
			public String[] getServerAliases(String type, Principal[] issuers) { return null; }
			public String chooseServerAlias(String type, Principal[] issuers, Socket s) { return null; }
		} }, trust, null);
		try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
		{
			jdkClient(context, ss.getLocalPort(), "TLSv1", "SSL_RSA_WITH_3DES_EDE_CBC_SHA");
			Pipe s = new Pipe(true, "TLSv1");
			// A required certificate makes the engine send a request whose issuer names the key
			// manager above records.
			s.engine.setRequireClientAuth(true);
			s.over(ss.accept());
			assertEquals("hello\n", s.line());
			assertEquals("CN=localhost", s.subject);
		}
		// one of the JDK's trusted roots, its RDNs in the certificate's order
		assertTrue(asked.contains(new X500Principal("CN=ISRG Root X1, O=Internet Security Research Group, C=US")));
	}

	@Test
	void ssl3AndDhe() throws Exception
	{
		assertEquals("SSLv3 SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA hello\n", clientRun("SSLv3", "SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA"));
		try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
		{
			// Server side with single DES, once over SSL 3.0 with RSA key exchange and once over
			// TLS 1.0 with DHE.
			serverRun(ss, "SSLv3", "SSL_RSA_WITH_DES_CBC_SHA");
			serverRun(ss, "TLSv1", "SSL_DHE_RSA_WITH_DES_CBC_SHA");
		}
	}

	/** Moves what each engine sent to the other, in pieces of the given size, until both are quiet. */
	static void pump(Pipe a, Pipe b, int piece)
	{
		// Repeats while either side has output left, because each delivery may produce a reply.
		while (((ByteArrayOutputStream)a.out).size() + ((ByteArrayOutputStream)b.out).size() > 0)
			for (Pipe[] p : new Pipe[][] { { a, b }, { b, a } })
			{
				byte[] bytes = taken(p[0]);
				// Pieces of `piece` bytes force reassembly across reads. For example, 3 splits a
				// 5-byte header over two calls.
				for (int i = 0; i < bytes.length; i += piece)
					p[1].engine.receiveData(bytes, i, Math.min(piece, bytes.length - i));
			}
	}

	static byte[] taken(Pipe p)
	{
		byte[] bytes = ((ByteArrayOutputStream)p.out).toByteArray();
		((ByteArrayOutputStream)p.out).reset();
		return bytes;
	}

	/** Each record longer than 40 bytes sent as two records: its first 40 bytes, then the rest. */
	static byte[] split(byte[] in)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0, len; i < in.length; i += 5 + len)
		{
			// Record header: 1 byte type, 2 bytes version, 2 bytes big-endian length. For example,
			// 0x01 0x2c gives 300.
			len = ((in[i + 3] & 0xFF) << 8) | (in[i + 4] & 0xFF);
			for (int at = 0, n; at < len; at += n)
			{
				// A 100-byte fragment becomes records of 40 and 60 bytes. Fragments of up to 40
				// bytes pass unchanged.
				n = (at == 0 && len > 40) ? 40 : len - at;
				// Each piece repeats the original type and version.
				out.write(in, i, 3);
				out.write(n >> 8);
				out.write(n);
				out.write(in, i + 5 + at, n);
			}
		}
		return out.toByteArray();
	}

	static String tampered(Pipe from, Pipe to, int at)
	{
		from.write("0123456789abcdef");
		byte[] record = taken(from);
		// Flips the low bit. Offset 5 is the first byte after the header.
		record[at] ^= 1;
		ErrorUtils e = assertThrows(ErrorUtils.class, () -> to.engine.receiveData(record, 0, record.length));
		assertEquals(SslEngine.ERR_BAD_RECORD_MAC, e.getCode());
		return e.getMessage();
	}

	@Test
	void recordLayerRules()
	{
		Pipe c = new Pipe(false, "TLSv1"), s = new Pipe(true, "TLSv1");
		c.engine.startHandshake(c);
		s.engine.startHandshake(s);
		byte[] hello = taken(c);
		s.engine.receiveData(hello, 0, hello.length);
		// handshake messages split over records, and records over reads of 3 bytes
		byte[] flight = split(taken(s));
		c.engine.receiveData(flight, 0, flight.length);
		pump(c, s, 3);
		assertFalse(c.engine.isHandshaking() || s.engine.isHandshaking());
		// data longer than a record goes in several and arrives whole
		byte[] big = new byte[40000];
		// Fixed seed so that any failure repeats.
		new Random(1).nextBytes(big);
		c.engine.sendData(big, 0, big.length, 0);
		pump(c, s, 5000);
		assertArrayEquals(big, s.data.toByteArray());
		// a changed first block fails the MAC
		assertEquals("Invalid MAC found in encrypted packet", tampered(c, s, 5));
		// 16 bytes, 20 of MAC, 3 of padding and its length make 5 blocks; byte 28 changes the first padding byte, 36
		assertEquals("Invalid padding found in encrypted packet", tampered(c, s, 5 + 28));
	}
}
