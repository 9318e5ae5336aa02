/*
 * Runs the SSL3 and TLS1 record layer and handshake for one connection, as client or server, over
 * a TransportCallback. Received bytes enter receiveData, are joined with any leftover partial
 * record, split into records by nextRecord, decrypted once a read cipher is active, and dispatched
 * by content type to the alert, change-cipher-spec, handshake or application-data handlers.
 * Handshake messages sent and received build a running transcript (handshakeHash), which Finished
 * and CertificateVerify are computed over. pendingState holds the parameters being negotiated and
 * currentState those in force, and each ChangeCipherSpec moves a cipher from the first into the
 * second. Outgoing handshake records can be gathered in handshakeBuffer or handshakeLog and
 * written in one transport call. A nested helper walks certificate chains and DER-encodes root
 * subject names for CertificateRequest.
 */
package RenleRen;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The read path (receiveData) and the write path (sendData) share handshakeState, pendingState and
 * currentState as plain fields, but each path locks on its own object.
 */
class SslEngine implements SslTransport
{

	/**
	 * Handshake progress stored in handshakeState. isHandshaking counts only STATE_FINISHED_SENT
	 * and STATE_ACTIVE as done, and each process* method rejects a message arriving in the wrong
	 * state through unexpectedMessage.
	 */
	public static final int STATE_START = 0;
	
	public static final int STATE_HELLO_RECEIVED = 1;
	
	public static final int STATE_HELLO_SENT = 2;
	
	public static final int STATE_CERT_REQUESTED = 3;
	
	public static final int STATE_CERT_RECEIVED = 4;
	
	/**
	 * Set once the key exchange messages have been sent or accepted. processFinished requires this
	 * state, and processClientKeyExchange accepts it.
	 */
	public static final int STATE_KEYS_EXCHANGED = 8;

	/**
	 * Set by notifySessionChanged when the Finished exchange completes. A HelloRequest, or a
	 * ClientHello for renegotiation, is only honoured from here.
	 */
	public static final int STATE_FINISHED_SENT = 10;

	/**
	 * Set by processAlert when the peer's close alert (description 0) arrives. From then on
	 * processRecord hands records to the transport unparsed, and sendData writes bytes straight to
	 * the transport.
	 */
	public static final int STATE_ACTIVE = 20;
	
	/**
	 * sendAppRecords cuts application data into chunks of at most this size, so 40000 bytes go out
	 * as 16384, 16384 and 7232. It is also the starting capacity of handshakeBuffer.
	 */
	public static final int MAX_RECORD_SIZE = 0x4000; // 16KB

	public static final int MAX_BUFFER_SIZE = 19456;

	/**
	 * Codes carried by ErrorUtils. The code chosen depends on the call site: for example,
	 * cipher-suite disagreement uses ERR_PROTOCOL_VERSION, and a received fatal alert uses
	 * ERR_BAD_RECORD_MAC.
	 */
	public static final int ERR_UNEXPECTED_MESSAGE = 0x114;

	public static final int ERR_PROTOCOL_VERSION = 0x116;

	public static final int ERR_NO_CERTIFICATE = 0x117;

	public static final int ERR_HANDSHAKE_FAILURE = 0x118;
	
	public static final int ERR_BAD_RECORD_MAC = 0x11E;
		
	// Bits of the enabled protocol set
	public static final int PROTOCOL_SSL2_FLAG = 12;
	
	/**
	 * SSL3 is tested with mask 48 (0x30) and TLS1 with mask 192 (0xC0). The default
	 * enabledProtocols of 0xFFFF has both set, so setEnabledProtocols(48) leaves only SSL3 and
	 * selectVersion() then returns 768.
	 */
	public static final int PROTOCOL_SSL3_FLAG = 48;
	
	public static final int PROTOCOL_TLS1_FLAG = 192;
	
	/**
	 * Inverse of the constructor's serverMode. It decides which hello is sent first, which random
	 * createContext fills, and which side answers a Finished.
	 */
	private boolean clientMode = true;
	
	/**
	 * Guards only the joining of pendingInput with newly received bytes. Record parsing runs after
	 * the lock is released.
	 */
	private Object readLock = new Object();
	
	/**
	 * Serialises sendData calls, so the records of one call are not interleaved with those of
	 * another.
	 */
	private Object writeLock = new Object();
	
	/**
	 * Bytes left after the last complete record of a receiveData call, stored by savePendingInput
	 * and put in front of the next call's bytes. Null when nothing is left.
	 */
	private byte[] pendingInput = null;
	
	/**
	 * Parameters in force for reading and writing. Null until a hello answer, a resumed
	 * ServerHello or our first ChangeCipherSpec assigns it.
	 */
	private ConnectionState currentState = null;
	
	/**
	 * Parameters under negotiation, created per hello by createContext. Handshake handlers read it
	 * directly, so they assume a hello has already been processed.
	 */
	private ConnectionState pendingState = null;
	
	/**
	 * Current step of the handshake; the state rules are listed at the constants above.
	 */
	private int handshakeState = STATE_START;
	
	/**
	 * Concatenation of every handshake message sent (sendHandshakeMessage) and received
	 * (updateHash). A hello resets it, and notifySessionChanged sets it to null, so later messages
	 * need a new hello to recreate it.
	 */
	private RecordBuffer handshakeHash = null;
	
	/**
	 * Server side: a non-anonymous suite then sends a CertificateRequest, and a Certificate
	 * message without any certificate is refused.
	 */
	private boolean requireClientAuth = false;
	
	/**
	 * Used to build Certificate messages and to choose the cipher suite, and copied into each new
	 * ConnectionState so that state can sign.
	 */
	private PeerCertificate localCertificate = null;
	
	/**
	 * Client: the session offered in the next hello, replaced at each ChangeCipherSpec we send.
	 * Server: only read by createContext, since new sessions go to sessionListener.
	 */
	private Section resumeSession = null;
	
	private boolean sessionResumptionEnabled = true;
	
	/**
	 * True when the current handshake reuses a stored master secret. In processHandshakeMessage it
	 * decides which side answers the first Finished with its own.
	 */
	private boolean resuming = false;
		
	/**
	 * Server-side session store. lookupSession asks it by session id and saveSession hands it new
	 * sessions; without it the server never resumes a session.
	 */
	private SessionCallback sessionListener = null;
	
	/**
	 * Bit set tested against the PROTOCOL_* masks.
	 */
	private int enabledProtocols = 0xFFFF;
	
	/**
	 * The host we are connecting to, if client. Null, if server.
	 */
	private String peerHost = null;
	
	/**
	 * While non-null, writeRecord appends finished records here instead of sending them.
	 * flushHandshakeBuffer then sends everything in one transport write.
	 */
	private RecordBuffer handshakeBuffer = null;
	
	/**
	 * Suite list string, upper-cased. The client passes it to CipherSuite.parseIds, the server to
	 * CipherSuite.select.
	 */
	private String cipherSuites = "*";
	
	/**
	 * Decrypted application bytes the transport has not accepted yet. readAppData drains it, and
	 * processAppData offers it before any newer data.
	 */
	private byte[] appDataBuffer = null;
	
	/**
	 * Start of a handshake message that ran past the end of its record, saved by
	 * processHandshakeRecords. processRecord joins the next record's body to it.
	 */
	private byte[] pendingRecord = null;
	
	/**
	 * Server only, and only with bufferHandshake: handshake message bodies collected by
	 * answerClientHello and sent by flushHandshakeLog as one handshake record.
	 */
	private RecordBuffer handshakeLog = null;
	
	private boolean bufferHandshake = false;
	
	private long readSequence = 0;
	
	/**
	 * Sends bytes and receives events. It is set by startHandshake, and most notifications are
	 * skipped without error while it is null.
	 */
	private TransportCallback transport = null;
	
	private DebugSink debugSink = null;
		
	public SslEngine(boolean serverMode)
	{
		this.clientMode = !serverMode;
	}
		
	public boolean isServer()
	{
		return !clientMode;
	}
		
	public void setLocalCertificate(PeerCertificate certificate)
	{
		this.localCertificate = certificate;
	}
	
	public void setRequireClientAuth(boolean requireClientAuth)
	{
		this.requireClientAuth = requireClientAuth;
	}
	
	public Object getResumeSession()
	{
		return resumeSession;
	}
	
	/**
	 * Only a Section is stored; any other object, null included, leaves the current session
	 * unchanged.
	 */
	public void setResumeSession(Object session)
	{
		if (session instanceof Section)
		{
			this.resumeSession = (Section)session;
		}
	}
	
	public void setSessionListener(SessionCallback listener)
	{
		this.sessionListener = listener;
	}
	
	public void setEnabledProtocols(int protocols)
	{
		this.enabledProtocols = protocols;
	}
	
	public boolean isSsl3Enabled()
	{
		return ((enabledProtocols & PROTOCOL_SSL3_FLAG) != 0);
	}
	
	public boolean isTls1Enabled()
	{
		return ((enabledProtocols & PROTOCOL_TLS1_FLAG) != 0);
	}
	
	/**
	 * Client side: used for the server name extension, for the host check in verifyChain, and to
	 * tag stored sessions.
	 */
	public void setPeerHost(String host)
	{
		this.peerHost = host;
	}
	
	public String getCipherSuites()
	{
		return cipherSuites;
	}
	
	/**
	 * Null or empty becomes "*". The value is stored upper-cased, so "aes" is kept as "AES".
	 */
	public void setCipherSuites(String suites)
	{
		if (suites == null || suites.length() == 0)
		{
			suites = "*";
		}
		this.cipherSuites = suites.toUpperCase();
	}
	
	public boolean isSessionResumptionEnabled()
	{
		return sessionResumptionEnabled;
	}
	
	/**
	 * Read only by createContext. Turning it off stops a stored session from being offered but
	 * does not clear it.
	 */
	public void setSessionResumptionEnabled(boolean enabled)
	{
		this.sessionResumptionEnabled = enabled;
	}
	
	public boolean isResuming()
	{
		return resuming;
	}
	
	/**
	 * A new engine is in STATE_START, so it counts as handshaking, and sendData blocks until a
	 * handshake ends.
	 */
	public boolean isHandshaking()
	{
		return (handshakeState != STATE_FINISHED_SENT && handshakeState != STATE_ACTIVE);
	}
	
	/**
	 * Starts the SSL Handshake process.
	 * <p/>
	 * For a client, this implies sending the Client Hello.
	 * 
	 */
	public void startHandshake(TransportCallback callback) throws ErrorUtils
	{
		// Stored first, so an error thrown while building the hello can still reach the transport
		// through reportError.
		transport = callback;
		try
		{
			// Dropping both states means the next createContext copies no session id or master
			// secret from a previous connection, leaving resumeSession as the only source for
			// resumption.
			pendingState = null;
			currentState = null;
			if (clientMode)
			{
				startHandshake();
			}
			else
			{
				// A server only waits. STATE_HELLO_SENT is the state processClientHello and the
				// SSL2-format path accept for the first ClientHello.
				handshakeState = STATE_HELLO_SENT;
			}
		}
		catch (Exception e)
		{
			// reportError passes the error to onError and, because the handshake has not finished,
			// also calls notifyHandshakeDone before the wrapped error is thrown.
			reportError(e);			
			throw new ErrorUtils(e);
		}
	}	

	/**
	 * Closes this SSL connection sending Close Notify to peer.
	 */
	public void close()
	{
		// Before STATE_ACTIVE, a close alert (level 1, description 0) is sent and any failure is
		// ignored. Once the peer's close alert has set STATE_ACTIVE, only the transport reference
		// is dropped.
		if (handshakeState != STATE_ACTIVE)
		{
			try
			{
				sendAlertRecord(1, 0);
			}
			catch (Exception e)
			{
				// Ignore error
			}
		}
		else
		{
			transport = null;
		}
	}
		
	public boolean hasPendingAppData()
	{
		return (appDataBuffer != null);
	}
	
	/**
	 * Copies min(space after offset, length, buffered bytes). With 10 bytes buffered and length 4
	 * it returns 4 and keeps the other 6. appDataBuffer is used directly, so callers check
	 * hasPendingAppData first.
	 */
	public int readAppData(byte[] buffer, int offset, int length)
	{
		int count = Math.min((buffer.length - offset), length);
		count = Math.min(appDataBuffer.length, count);
		System.arraycopy(appDataBuffer, 0, buffer, offset, count);
		if (count < appDataBuffer.length)
		{
			// The third argument is the number of bytes kept, as in the other copyOfRange calls
			// here, so (4, 6) keeps bytes 4 to 9.
			appDataBuffer = ByteUtil.copyOfRange(appDataBuffer, count, (appDataBuffer.length - count));
		}
		else
		{
			appDataBuffer = null;
		}
		return count;
	}

	/**
	 * Receives data from SSL peer.
	 * 
	 * @param bytes
	 *            Bytes received from SSL
	 */
	public void receiveData(byte[] bytes, int offset, int length) throws ErrorUtils
	{
		// Returns before pendingInput is touched, so any leftover partial record waits for the
		// next call.
		if (length == 0)
		{
			return;
		}
		Exception error = null;
		RecordBuffer buffer = null;
		synchronized (readLock)
		{
			int pendingCount = (pendingInput != null ? pendingInput.length : 0);
			// The leftover partial record is put in front of the new bytes, so a record split
			// across two reads is rebuilt whole.
			buffer = new RecordBuffer(pendingCount + length);
			if (pendingCount > 0)
			{
				buffer.writeBytes(pendingInput);
			}
			buffer.writeBytes(bytes, offset, length);
		}
		try
		{
			// processRecords updates pendingInput itself through nextRecord and savePendingInput.
			processRecords(buffer);
		}
		catch (Exception e)
		{
			error = e;
		}
		// A failure is reported once through reportError, then rethrown, wrapped if it is not
		// already an ErrorUtils.
		if (error != null)
		{
			reportError(error);
			if (error instanceof ErrorUtils)
			{
				throw (ErrorUtils)error;
			}
			else
			{
				throw new ErrorUtils(error);
			}
		}
		else if (handshakeState == STATE_ACTIVE && transport != null)
		{
			transport.notifyReadable(true);
		}
	}

	/**
	 * Adds some data to the encrypted SSL channel. Waits while the handshake is
	 * still in progress.
	 * 
	 * @param bytes
	 *            Bytes to write
	 */
	public void sendData(byte[] bytes, int offset, int length, int flags) throws ErrorUtils
	{
		// In STATE_ACTIVE the bytes go to the transport unchanged. Otherwise the call waits until
		// isHandshaking is false and then sends encrypted records.
		synchronized (writeLock)
		{
			if (handshakeState == STATE_ACTIVE && transport != null)
			{
				transport.send(bytes, offset, length, flags, length);
				return;
			}
			// Each pass calls transport.waitForHandshake. The loop ends once handshakeState
			// reaches STATE_FINISHED_SENT or STATE_ACTIVE.
			while (isHandshaking())
			{
				awaitWritable();
			}
			try
			{
				sendAppRecords(bytes, offset, length, flags);
			}
			catch (Exception e)
			{
				reportError(e);
				if (e instanceof ErrorUtils)
				{
					throw (ErrorUtils)e;
				}
				else
				{
					throw new ErrorUtils(e);
				}
			}
		}
	}

	/**
	 * Sets the logger where all logging and debug messages will be sent.
	 * 
	 * @param sink
	 *            Logger object to send messages to
	 */
	public void setDebugSink(DebugSink sink)
	{
		this.debugSink = sink;
	}

	/**
	 * When ON, handshake messages will be buffered and sent in one clump of
	 * data rather than immediately as they are ready.
	 * 
	 * @param buffer
	 *            ON or OFF
	 */
	public void setBufferHandshake(boolean buffer)
	{
		this.bufferHandshake = buffer;
	}

	
	/**
	 * Reports a local condition to the transport as an ErrorUtils built from level and
	 * description. Nothing is sent to the peer, unlike sendAlertRecord.
	 */
	private void sendAlert(int level, String description)
	{
		if (transport != null)
		{
			transport.onError(new ErrorUtils(level, description));
		}
		if (debugSink != null)
		{
		}
	}

	/**
	 * Used to report errors occurred interally, such as parsing errors, to client.
	 */
	private void reportError(Exception error)
	{
		// Wraps any other exception. The error reaches the transport through onError, and
		// notifyHandshakeDone ends the wait for the handshake unless handshakeState is
		// STATE_FINISHED_SENT.
		ErrorUtils connError = null;
		if (error instanceof ErrorUtils)
		{
			connError = (ErrorUtils)error;
		}
		else
		{
			connError = new ErrorUtils(error);
		}
		if (transport != null)
		{
			transport.onError(connError);
		}
		if (debugSink != null)
		{
		}
		if (handshakeState != STATE_FINISHED_SENT)
		{
			notifyHandshakeDone(connError);
		}
	}

	/** Sends message to logger */
	private void debugLog(String msg)
	{
		if (debugSink != null)
		{
			debugSink.log(msg);
		}
	}

	/**
	 * Sends message to listener for certificate confirmation.
	 */
	private boolean notifyCertificateCheck(byte[] certBytes, PeerCertificate cert, int errorCode, String errorMsg)
	{
		// Without a debug sink, the certificate is accepted only when errorCode is 0. With a sink,
		// it gets a one-element array preset to that default, and may overwrite it to accept or
		// refuse.
		if (debugSink != null)
		{
			boolean accept[] = new boolean[] { errorCode == 0 };
			debugSink.confirmCertificate(certBytes, cert.getSubject(), cert.getIssuer(), errorMsg, accept);
			return accept[0];
		}
		else
		{
			return (errorCode == 0);
		}
	}

	/**
	 * Sends message to listener when handshake with client has been completed.
	 */
	private void notifyHandshakeDone(ErrorUtils connectionError)
	{
		// Called both on success (null) and after an error. Either way the transport only hears
		// that the handshake is over; the error itself reaches it through reportError's onError.
		if (debugSink != null)
		{
		}
		if (transport != null)
		{
			transport.onHandshakeComplete();
		}
	}

	private void awaitWritable()
	{
		if (transport != null)
		{
			transport.waitForHandshake();
		}
	}

	/**
	 * Starting a buffer replaces any open one. Every start here is paired with a
	 * flushHandshakeBuffer in the same flow.
	 */
	private void startHandshakeBuffer()
	{
		handshakeBuffer = new RecordBuffer(MAX_RECORD_SIZE);
	}

	private void flushHandshakeBuffer() throws Exception
	{
		// The field is cleared before writeRecord, so the gathered bytes go to the transport
		// instead of being appended to themselves.
		RecordBuffer buffer = handshakeBuffer;
		handshakeBuffer = null;
		writeRecord(buffer);
	}

	private void startHandshakeLog()
	{
		handshakeLog = new RecordBuffer();
	}

	private void flushHandshakeLog() throws Exception
	{
		// Cleared first so that handshake messages sent afterwards go out directly through
		// sendHandshakeMessage. The logged bodies then go out as one record of type 22.
		RecordBuffer log = handshakeLog;
		handshakeLog = null;
		sendRecord((byte)22, pendingState.version, log);
	}
	
	private void sendAppRecords(byte[] bytes, int offset, int length, int flags) throws Exception
	{
		// Each chunk becomes one record of type 23 at currentState.version. Flag 2 passes a copy
		// of each chunk to onDataWritten, and flag 3 passes null once per chunk.
		int count = 0, remaining = length;
		while (remaining > 0)
		{
			count = Math.min(MAX_RECORD_SIZE, remaining);
			// A renegotiation started between chunks holds back the remaining chunks until it
			// completes.
			while (isHandshaking())
			{
				awaitWritable();
			}
			sendRecordBytes((byte)23, currentState.version, bytes, offset, count);
			if (flags == 2 && transport != null)
			{
				byte[] readBytes = ByteUtil.copyOfRange(bytes, offset, count);
				transport.onDataWritten(readBytes);
			}
			else if (flags == 3 && transport != null)
			{
				transport.onDataWritten(null);
			}
			offset += count;
			remaining -= count;
		}
	}
	
	private void sendRecord(byte type, short version, RecordBuffer buffer) throws Exception
	{
		// Only the first size() bytes of the backing array are sent.
		sendRecordBytes(type, version, buffer.getBuffer(), 0, buffer.size());
	}

	/**
	 * Formats a record and writes it to peer, encrypted if the current state
	 * encrypts outgoing data.
	 * 
	 * @param type
	 *            Type of record
	 * @param version
	 *            Protocol version of the record
	 * @param bytes
	 *            Data to send
	 */
	private void sendRecordBytes(byte type, short version, byte[] bytes, int offset, int length) throws Exception
	{
		// Builds the 5-byte clear header plus body first. When encrypting, sendEncrypted reads
		// that header back from a copy and rebuilds the record around the ciphertext.
		RecordBuffer buffer = newRecord(type, version);
		buffer.writeShort(length);
		buffer.writeBytes(bytes, offset, length);
		// sendChangeCipherSpec sends its own record before activating the new write cipher, so
		// that record uses whichever cipher was active before it.
		if (currentState != null && currentState.isWriteEncrypted())
		{
			sendEncrypted(new RecordBuffer(buffer.toByteArray()));
		}
		else
		{
			writeRecord(buffer);
		}
	}

	/**
	 * Formats a handshake message, adds it to the handshake hash and writes it to
	 * peer or to the handshake log.
	 */
	private void sendHandshakeMessage(RecordBuffer handshake) throws Exception
	{
		// The length must be patched before hashing, so the transcript holds exactly the bytes the
		// peer receives.
		fixHandshakeHeader(handshake);
		// Every sent message joins the transcript, Finished included. When we send Finished first,
		// the peer's Finished is therefore checked against a transcript that already holds ours.
		handshakeHash.writeBytes(handshake.getBuffer());
		// Messages go straight out unless bufferHandshake is on and a log is open; only
		// answerClientHello opens one.
		if ((!bufferHandshake || handshakeLog == null))
		{
			sendRecord((byte)22, pendingState.version, handshake);
		}
		else
		{
			handshakeLog.writeBytes(handshake.getBuffer());
		}
	}

	private void fixHandshakeHeader(RecordBuffer handshake)
	{
		// Writes the body length as 3 bytes after the 1-byte type. A message of size 40 gets 36,
		// leaving out the 4 header bytes.
		handshake.setMediumAt(1, handshake.size() - 4);
	}

	/**
	 * Encrypts the given record with the current encryption settings and adds a
	 * message digest signature for it. Then it writes it to peer.
	 * 
	 * @param record
	 *            Record data to send
	 */
	private void sendEncrypted(RecordBuffer record) throws Exception
	{
		byte type = record.readByte();
		short version = record.readShort();
		short recordLen = record.readShort();
		RecordBuffer recordBuffer = new RecordBuffer();
		CipherSuite cipher = currentState.writeCipher.suite;
		int blockSize = cipher.blockSize();
		int remaining = 0, pad = 0;

		byte[] msg = record.readBytes(recordLen);
		recordBuffer.writeBytes(msg);
		// The MAC covers the plaintext body with the write sequence number and the type. It is
		// appended before padding, so both are encrypted.
		appendRecordMac(msg, recordBuffer, currentState.writeCipher.nextSequence(), type);

		// With blockSize 8 and 21 bytes of body plus MAC, remaining = 8 - (22 % 8) = 2, so two pad
		// bytes of value 2 and the length byte give 24 bytes. With 23 bytes, remaining is 8, pad
		// becomes 0 and only the length byte is added. With blockSize 1, pad is always 0, but the
		// length byte is still written.
		remaining = blockSize - ((recordBuffer.size() + 1) % blockSize);
		pad = (remaining == blockSize) ? 0 : remaining;

		// Adds padding if necessary for cypher
		for (int i = 0; i < pad; i++)
		{
			recordBuffer.writeByte(pad);
		}
		recordBuffer.writeByte(pad); // Add buffer size as last padding byte
		msg = cipher.encrypt(recordBuffer.toByteArray());
		// The new header keeps the original type and version but carries the ciphertext length.
		RecordBuffer record2 = newRecord(type, version);
		record2.writeShort(msg.length);
		record2.writeBytes(msg);
		writeRecord(record2);
	}

	private void writeRecord(RecordBuffer record)
	{
		// Sends with flag 1 and the length repeated as the last argument, or appends to
		// handshakeBuffer while one is open. With neither a buffer nor a transport, the bytes are
		// dropped.
		byte[] bytes = record.getBuffer();
		int length = record.size();
		if (handshakeBuffer == null)
		{
			if (transport != null)
			{
				transport.send(bytes, 0, length, 1, length);
			}
		}
		else
		{
			handshakeBuffer.writeBytes(bytes, 0, length);
		}
	}

	private RecordBuffer newRecord(byte type, short version)
	{
		// Only type and version are written; the caller adds the 2-byte length and the body.
		RecordBuffer record = new RecordBuffer();
		record.appendByte(type);
		record.appendShort(version);
		return record;
	}

	private RecordBuffer newHandshakeRecord(byte type)
	{
		// The 3-byte length starts as 0 and is patched by fixHandshakeHeader, so the body must be
		// complete before sending.
		RecordBuffer handshake = new RecordBuffer();
		handshake.appendByte(type);
		handshake.writeMedium(0);
		return handshake;
	}

	/**
	 * Processes record received from peer.
	 * 
	 * @param record
	 *            Record to process
	 */
	private void processRecord(RecordBuffer record) throws Exception
	{
		RecordBuffer decrypt = record;
		// In STATE_ACTIVE the whole record, header included, is delivered as application data
		// without decryption or parsing.
		if (handshakeState == STATE_ACTIVE)
		{
			deliverAppData(decrypt.getBuffer(), 0, decrypt.size());
			return;
		}
		// Decryption returns a record of the same layout: type, version, plaintext length and
		// plaintext.
		if (currentState != null && currentState.isReadEncrypted())
		{
			decrypt = decryptRecord(decrypt);
		}
		int length = 0;
		byte type = 22;
		short version = (currentState != null ? currentState.version : (pendingState != null ? pendingState.version
				: selectVersion()));
		// Continuation of a split handshake message: this record's body (from offset 5) is
		// appended to the saved start, and the type stays 22. For example, 30 saved bytes plus a
		// 100-byte body are processed as one 130-byte handshake body.
		if (pendingRecord != null)
		{
			byte[] bytes = SslUtil.concat(pendingRecord, decrypt.copyFrom(5));
			decrypt = new RecordBuffer(bytes);
			length = bytes.length;
			pendingRecord = null;
		}
		else
		{
			type = decrypt.readByte();
			version = decrypt.readShort();
			length = decrypt.readShort();
		}

		switch (type)
		{
		case 23:
			processAppData(decrypt, length);
			break;

		case 21:
			processAlert(decrypt);
			break;

		case 22:
			processHandshakeRecords(decrypt, length);
			break;

		case 20:
			processChangeCipherSpec();
			break;

		// A record with any other first byte is treated as an SSL2-format ClientHello only while a
		// server waits for its first hello. The original undecrypted record is passed on.
		default:
			if (handshakeState == STATE_HELLO_SENT)
			{
				processSslv2Record(record);
			}
			else
			{
				throw new ErrorUtils(ERR_PROTOCOL_VERSION, "SSL data packet with unknown Content Type");
			}
		}

	}

	private void processSslv2Record(RecordBuffer decrypt) throws Exception
	{
		// The SSL2 header is 2 bytes with the top bit as a flag, so 0x8031 gives a length of 49
		// bytes counted from the message type byte.
		decrypt.rewind();
		int length = (decrypt.readShort() & 0x7FFF);
		byte type = decrypt.readByte();
		switch (type)
		{
		case 1:
			// A new transcript starts with the SSL2 message itself, taken from offset 2 for length
			// bytes.
			handshakeHash = new RecordBuffer();
			updateHash(type, decrypt, 2, length);
			processSslv2ClientHello(decrypt);
			break;
		default:
			throw new ErrorUtils(ERR_PROTOCOL_VERSION, "SSL 2.0 not supported");
		}
	}

	private void updateHash(byte type, RecordBuffer handshake, int offset, int length)
	{
		// Type 0, a HelloRequest, is never added to the transcript.
		if (type == 0)
		{
			return;
		}
		handshakeHash.writeBytes(handshake.getBuffer(), offset, length);
	}

	/**
	 * Decrypts the given record with the current encryption settings and checks
	 * its padding and MAC.
	 * 
	 * @param buffer
	 *            Data received from peer to decrypt
	 * @return Data decrypted
	 */
	private RecordBuffer decryptRecord(RecordBuffer buffer) throws Exception
	{
		// Rebuilds the record as type, version, plaintext length and plaintext, with the padding,
		// pad-length byte and MAC removed.
		RecordBuffer dataBuffer = new RecordBuffer();
		byte type = buffer.readByte();
		dataBuffer.appendByte(type);
		dataBuffer.appendShort(buffer.readShort());
		byte[] data = buffer.readBytes(buffer.readShort());
		data = currentState.readCipher.suite.decrypt(data);
		int decSize = data.length;
		int padding = data[decSize - 1];
		// Only TLS checks that each padding byte equals the pad length; SSL3 padding contents are
		// not inspected.
		if (currentState.isTls())
		{
			for (int i = decSize - 2; i >= decSize - 1 - padding; i--)
			{
				if (data[i] != (byte)padding)
				{
					sendAlertRecord(2, 20);
					throw new ErrorUtils(ERR_BAD_RECORD_MAC, "Invalid padding found in encrypted packet");
				}
			}
		}
		int macLen = currentState.readCipher.suite.macLength();
		// For example, 48 decrypted bytes with padding 7 and a 20-byte MAC leave 48 - 1 - 7 - 20 =
		// 20 bytes of data.
		decSize = decSize - 1 - padding - macLen;
		// The read sequence number advances for every record decrypted, whether or not its MAC
		// then matches.
		long seqNum = currentState.readCipher.nextSequence();
		// The MAC is recomputed over the data alone and compared byte by byte with the macLen
		// bytes stored right after it.
		byte[] signature = computeRecordMac(currentState.readCipher, data, 0, decSize, seqNum, type);
		for (int i = 0; i < macLen; i++)
		{
			if (data[decSize + i] != signature[i])
			{
				sendAlertRecord(2, 20);
				throw new ErrorUtils(ERR_BAD_RECORD_MAC, "Invalid MAC found in encrypted packet");
			}
		}
		dataBuffer.writeShort(decSize);
		dataBuffer.writeBytes(data, 0, decSize);
		return new RecordBuffer(dataBuffer.getBuffer(), 0, dataBuffer.size());
	}

	private void savePendingInput(RecordBuffer buffer, int first)
	{
		// When first equals the buffer size nothing remains, so pendingInput is cleared.
		int length = buffer.size() - first;
		if (length == 0)
		{
			pendingInput = null;
		}
		else
		{
			pendingInput = buffer.copyFrom(first);
		}
	}

	private RecordBuffer nextRecord(RecordBuffer buffer, int first) throws ErrorUtils
	{
		// Returns a view of the next complete record starting at first, or null after saving the
		// incomplete tail. An SSL3/TLS header has its 2-byte length at first + 3, so a declared
		// 300 needs 305 bytes available.
		int maxLength = (buffer.size() - first);
		// Fewer than 5 bytes cannot hold a header, so they are saved whatever the framing.
		if (maxLength < 5)
		{
			savePendingInput(buffer, first);
			return null;
		}
		if (SslUtil.isSslv3Header(buffer.getByteAt(first)))
		{
			int size = buffer.getShortAt(first + 3);
			if (maxLength < size + 5)
			{
				savePendingInput(buffer, first);
				return null;
			}
			else
			{
				return new RecordBuffer(buffer.getBuffer(), first, size + 5);
			}
		}
		else if (clientMode)
		{
			throw new ErrorUtils(ERR_UNEXPECTED_MESSAGE, "Unrecognized SSL packet data received.");
		}
		else
		{
			int size = (buffer.getShortAt(0) & 0x7FFF);
			if (maxLength < size + 2)
			{
				savePendingInput(buffer, first);
				return null;
			}
			else
			{
				return new RecordBuffer(buffer.getBuffer(), first, size + 2);
			}
		}
	}

	/**
	 * Extracts and processes records from buffer data received.
	 */
	private void processRecords(RecordBuffer data) throws Exception
	{
		RecordBuffer record = null;
		// position moves by each record's full size, header included.
		int position = 0;
		while (true)
		{
			record = nextRecord(data, position);
			// At the exact end of the data, nextRecord sees 0 bytes, which clears pendingInput and
			// ends the loop.
			if (record == null || record.size() == 0)
			{
				break;
			}
			position += record.size();
			processRecord(record);
		}
	}

	private void processAppData(RecordBuffer record, int length) throws ErrorUtils
	{
		if (transport != null)
		{
			int count = 0;
			int i = record.position();
			byte[] bytes = record.getBuffer();
			// Older undelivered bytes go first. If the transport still cannot take all of them,
			// the new body is appended behind the rest and nothing new is delivered.
			if (appDataBuffer != null)
			{
				count = deliverAppData(appDataBuffer, 0, appDataBuffer.length);
				if (count < appDataBuffer.length)
				{
					RecordBuffer appData = new RecordBuffer(appDataBuffer.length - count + length);
					appData.writeBytes(appDataBuffer, count, appDataBuffer.length - count);
					appData.writeBytes(bytes, i, length);
					appDataBuffer = appData.getBuffer();
					return;
				}
			}
			count = deliverAppData(bytes, i, length);
			// Whatever the transport did not accept from this record is kept for readAppData or
			// the next record.
			if (count < length)
			{
				appDataBuffer = ByteUtil.copyOfRange(bytes, i + count, length - count);
			}
			else
			{
				appDataBuffer = null;
			}
		}
	}

	private int deliverAppData(byte[] bytes, int offset, int length)
	{
		// Returns how many bytes the transport accepted; without a transport all of them count as
		// taken.
		if (transport != null)
		{
			return transport.deliver(bytes, offset, length);
		}
		return length;
	}

	private void flushPendingAppData()
	{
		// Offers the buffered application bytes to the transport once more before a close alert is
		// handled.
		if (transport != null)
		{
			if (appDataBuffer != null)
			{
				deliverAppData(appDataBuffer, 0, appDataBuffer.length);
			}
		}
	}

	private void processAlert(RecordBuffer record) throws Exception
	{
		// Description 0 closes the connection: buffered data is offered and handshakeState becomes
		// STATE_ACTIVE. A fatal alert (level 2) is reported through reportError without throwing,
		// and warnings are only logged.
		byte level = record.readByte();
		byte description = record.readByte();
		String alertDesc = SslUtil.alertName(description);
		if (description == 0)
		{
			flushPendingAppData();
			debugLog("Received ALERT_CLOSE_NOTIFY, closing SSL connection");
			handshakeState = STATE_ACTIVE;
		}
		else if (level == 2)
		{
			reportError(new ErrorUtils(ERR_BAD_RECORD_MAC, "Received fatal alert: " + alertDesc));
		}
		else
		{
			debugLog("Warning Alert: " + alertDesc);
		}
	}

	private void processChangeCipherSpec() throws Exception
	{
		// Switches only the read side, so the records that follow, such as the peer's Finished,
		// are decrypted with the new cipher. currentState must already exist: the server sets it
		// in answerClientHello, the client in sendChangeCipherSpec or in a resumed ServerHello.
		currentState.readCipher = pendingState.readCipher;
		currentState.readCipher.activate();
		debugLog("ChangeCipherSpec message received. Switching read context");
		currentState.update(pendingState);
	}

	private void processHandshakeRecords(RecordBuffer record, int recordSize) throws Exception
	{
		// Splits one record body into handshake messages by their 4-byte headers. With recordSize
		// 50 holding messages of 4+20 and 4+22 bytes, the first is cut out and processed, then the
		// second fills the rest exactly.
		int handshakeLen = 0, pos = 0;
		while (recordSize > 0)
		{
			pos = record.position();
			// The header length is read without advancing. A message larger than what remains is
			// copied to pendingRecord to wait for the next record.
			handshakeLen = record.getMediumAt(pos + 1) + 4;
			if (handshakeLen == recordSize)
			{
				// A message that exactly fills the rest of the record is processed in place from
				// the record buffer.
				processHandshakeMessage(record);
				pendingRecord = null;
				recordSize -= handshakeLen;
			}
			else if (handshakeLen < recordSize)
			{
				processHandshakeMessage(new RecordBuffer(record.readBytes(handshakeLen)));
				pendingRecord = null;
				recordSize -= handshakeLen;
			}
			else
			{
				// Incomplete message; keep it for the next record
				byte[] bytes = record.copyFrom(pos);
				pendingRecord = bytes;
				recordSize = 0;
			}
		}
	}

	private void processHandshakeMessage(RecordBuffer handshake) throws Exception
	{
		// i is the start of the message, so updateHash adds header plus body (length + 4 bytes) to
		// the transcript.
		int i = handshake.position();
		byte messageType = handshake.readByte();
		int length = handshake.readMedium();
		int hashSize = (length + 4);
		switch (messageType)
		{
		case 0:
			processHelloRequest(handshake, length);
			break;

		case 1:
			// A ClientHello starts a fresh transcript.
			handshakeHash = new RecordBuffer();
			updateHash(messageType, handshake, i, hashSize);
			processClientHello(handshake, length);
			break;

		case 2:
			updateHash(messageType, handshake, i, hashSize);
			processServerHello(handshake, length);
			break;

		case 11:
			updateHash(messageType, handshake, i, hashSize);
			processCertificate(handshake, length);
			break;

		case 12:
			updateHash(messageType, handshake, i, hashSize);
			processServerKeyExchange(handshake, length);
			break;

		case 13:
			updateHash(messageType, handshake, i, hashSize);
			processCertificateRequest(handshake, length);
			break;

		case 14:
			updateHash(messageType, handshake, i, hashSize);
			processServerHelloDone(length);
			break;

		// CertificateVerify and Finished are checked before being hashed, because the values they
		// carry are computed over the transcript that precedes them.
		case 15:
			processCertificateVerify(handshake, length);
			updateHash(messageType, handshake, i, hashSize);
			break;

		case 16:
			updateHash(messageType, handshake, i, hashSize);
			processClientKeyExchange(handshake, length);
			// The server derives its keys as soon as the client's key exchange has produced
			// pendingState.masterSecret.
			deriveKeys(pendingState);
			break;

		case 20:
			processFinished(handshake, length);
			updateHash(messageType, handshake, i, hashSize);
			// The side that receives the first Finished answers with ChangeCipherSpec and its own
			// Finished: the server in a full handshake, the client when resuming.
			if ((clientMode && resuming) || (!clientMode && !resuming))
			{
				if (bufferHandshake)
				{
					startHandshakeBuffer();
				}
				sendChangeCipherSpec();
				sendFinished(pendingState);
				if (bufferHandshake)
				{
					flushHandshakeBuffer();
				}
			}
			// Runs on both sides at their last Finished, marking the handshake finished.
			notifySessionChanged();
			break;
		default:
			// Unknown types are only logged and do not enter the transcript.
			debugLog("Unexpected Handshake message: " + messageType);
			break;
		}

	}

	private void processHelloRequest(RecordBuffer buffer, int length) throws Exception
	{
		debugLog("HelloRequest message received; server wants to renegotiate connection");
		// Ignored unless the previous handshake finished. Otherwise the client starts
		// renegotiation by sending a new ClientHello under the keys in force.
		if (handshakeState != STATE_FINISHED_SENT)
		{
			return; // can only process Hello Request if already connected.
		}
		startHandshake();
	}

	private void processClientHello(RecordBuffer buffer, int length) throws Exception
	{
		debugLog("ClientHello message received");
		// Accepted as the first hello (STATE_HELLO_SENT) or for renegotiation after
		// STATE_FINISHED_SENT.
		if (handshakeState != STATE_FINISHED_SENT && handshakeState != STATE_HELLO_SENT)
		{
			unexpectedMessage("ClientHello");
		}
		// createContext fills serverRandom and copies the session id and master secret of any
		// current state.
		pendingState = createContext();

		short version = buffer.readShort();

		// clientVersion keeps the client's offer for the later RSA pre-master secret check, while
		// version gets the negotiated value.
		pendingState.clientVersion = version;
		version = selectVersion(version);
		pendingState.version = version;

		byte[] clientRand = buffer.readBytes(32);
		pendingState.clientRandom = clientRand;
		byte[] sessionId = buffer.readBytes(buffer.readByte());
		
		// A session id the listener knows leads to resumption. Otherwise a new 32-byte id replaces
		// the client's.
		Section resumeSession = lookupSession(sessionId);
		
		if (resumeSession == null)
		{
			sessionId = generateRandom32();
		}
		// The length is in bytes, two per suite, so 10 bytes give 5 ids.
		int cipherCtr = buffer.readShort() / 2;
		int ciphers[] = new int[cipherCtr];
		for (int i = 0; i < cipherCtr; i++)
		{
			ciphers[i] = buffer.readShort();
		}
		CipherSuite cipherSuite = CipherSuite.select(ciphers, localCertificate, cipherSuites, requireClientAuth);
		if (cipherSuite == null)
		{
			sendAlertRecord(2, 40);
			throw new ErrorUtils(ERR_PROTOCOL_VERSION, "Could not agree on a cipher suite");
		}
		else
		{
			debugLog("Choosing Cipher Suite " + cipherSuite);
		}
		byte[] cmbytes = buffer.readBytes(buffer.readByte());
		// Only the null method (0) is accepted. cmethod stays 0xFF when the client did not list
		// it.
		byte cmethod = (byte)0xFF;
		for (int i = 0; i < cmbytes.length; i++)
		{
			if (cmbytes[i] == 0)
			{
				cmethod = cmbytes[i];
				break;
			}
		}
		if (cmethod != 0)
		{
			sendAlertRecord(2, 40);
			throw new ErrorUtils(ERR_PROTOCOL_VERSION, "Could not agree on a compression method");
		}
		pendingState.sessionId = sessionId;
		pendingState.readCipher.setSuite(cipherSuite);
		pendingState.readCipher.setCompression(cmethod);
		// The write side gets cipherSuite.copy() rather than the same object the read side uses.
		pendingState.writeCipher.setSuite(cipherSuite.copy());
		pendingState.writeCipher.setCompression(cmethod);
		answerClientHello(resumeSession);
	}

	private void processSslv2ClientHello(RecordBuffer buffer) throws Exception
	{
		debugLog("ClientHello (SSL2) message received");
		short version = buffer.readShort();
		// Offers below 0x300 (768, the value selectVersion uses for SSL3) are refused.
		if (version < 0x300)
		{
			throw new ErrorUtils(ERR_PROTOCOL_VERSION, "SSL2 not supported");
		}
		pendingState = createContext();
		pendingState.clientVersion = version;
		version = selectVersion(version);
		pendingState.version = version;

		// Each cipher id in this format is 3 bytes, so a 30-byte list holds 10 ids. The session id
		// and challenge lengths come before the lists.
		int cipherCtr = buffer.readShort() / 3;
		short sessLen = buffer.readShort();
		short chalLen = buffer.readShort();
		int ciphers[] = new int[cipherCtr];
		for (int i = 0; i < cipherCtr; i++)
		{
			ciphers[i] = buffer.readMedium();
		}

		CipherSuite cipherSuite = CipherSuite.select(ciphers, localCertificate, cipherSuites, requireClientAuth);
		if (cipherSuite == null)
		{
			sendAlertRecord(2, 40);
			throw new ErrorUtils(ERR_PROTOCOL_VERSION, "Could not agree on a cipher suite");
		}
		else
		{
			debugLog("Choosing Cipher Suite " + cipherSuite);
		}

		byte[] sessionId = buffer.readBytes(sessLen);

		// This format never resumes: resumeSession stays null and a new 32-byte id is always
		// generated.
		Section resumeSession = null;
		// generate new sessionId to store session
		sessionId = generateRandom32();
		byte[] clientRand = buffer.readBytes(chalLen);

		// The challenge becomes the 32-byte client random. Challenges of 16 to 31 bytes are
		// right-aligned behind zeros (20 bytes fill positions 12 to 31), longer ones keep their
		// last 32 bytes, and exactly 32 is used as is.
		if (chalLen < 16)
		{
			throw new ErrorUtils(ERR_PROTOCOL_VERSION, "SSL2 ClientHello challenge too short");
		}
		else if (chalLen >= 16 && chalLen < 32)
		{
			byte[] tempRand = new byte[32];
			System.arraycopy(clientRand, 0, tempRand, tempRand.length - chalLen, chalLen);
			clientRand = tempRand;
		}
		else if (chalLen > 32)
		{
			byte[] tempRand = new byte[32];
			System.arraycopy(clientRand, clientRand.length - tempRand.length, tempRand, 0, tempRand.length);
			clientRand = tempRand;
		}

		pendingState.sessionId = sessionId;
		pendingState.clientRandom = clientRand;
		pendingState.readCipher.setSuite(cipherSuite);
		pendingState.writeCipher.setSuite(cipherSuite.copy());
		pendingState.readCipher.setCompression(0);
		pendingState.writeCipher.setCompression(0);
		answerClientHello(resumeSession);
	}

	private void answerClientHello(Section resumeSession) throws Exception
	{
		// With bufferHandshake, the messages are collected in handshakeLog and sent as one
		// handshake record in the outer finally, even if a step throws.
		if (bufferHandshake)
		{
			startHandshakeLog();
		}
		try
		{
			sendServerHello(pendingState);
			// processClientKeyExchange accepts this state as the next step of a full handshake,
			// and processFinished requires it for the client's Finished.
			handshakeState = STATE_KEYS_EXCHANGED;
			// A first handshake needs a fresh current state before sendChangeCipherSpec or
			// processChangeCipherSpec can use it.
			if (currentState == null)
			{
				currentState = createContext();
			}
			// Resumption reuses the stored master secret: keys are derived, and ChangeCipherSpec
			// and Finished follow ServerHello at once.
			if (resumeSession != null)
			{
				pendingState.masterSecret = resumeSession.getMasterSecret();
				resuming = true;
				deriveKeys(pendingState);
				sendChangeCipherSpec();
				sendFinished(pendingState);
			}
			else
			{
				// Without a log, the flight is gathered as records in handshakeBuffer and flushed
				// together in the inner finally.
				if (handshakeLog == null)
				{
					startHandshakeBuffer();
				}
				try
				{
					if (localCertificate != null && !pendingState.readCipher.suite.isAnonymous())
					{
						sendCertificate();
					}
					sendServerKeyExchangeIfNeeded();
					// A CertificateRequest also sets STATE_CERT_REQUESTED, which
					// processCertificate requires on the server.
					if (requireClientAuth)
					{
						if (!pendingState.readCipher.suite.isAnonymous())
						{
							sendCertificateRequest();
						}
					}
					sendServerHelloDone();
				}
				finally
				{
					if (handshakeLog == null)
					{
						flushHandshakeBuffer();
					}
				}
			}
		}
		finally
		{
			if (bufferHandshake)
			{
				flushHandshakeLog();
			}
		}
	}

	private void processServerHello(RecordBuffer buffer, int length) throws Exception
	{
		debugLog("ServerHello message received");
		// Valid only right after our ClientHello (STATE_START).
		if (handshakeState != STATE_START)
		{
			unexpectedMessage("ServerHello");
		}
		short version = buffer.readShort();
		// length drops by each fixed field (2 + 32 + 1 + id + 3 bytes), so any remainder is an
		// extensions block, skipped by its 2-byte size. With a 32-byte id the fixed part is 70
		// bytes.
		length -= 2;
		byte[] serverRand = buffer.readBytes(32);
		pendingState.serverRandom = serverRand;
		length -= 32;
		byte[] sessionId = buffer.readBytes(buffer.readByte());
		length -= (sessionId.length + 1);
		short cipherId = buffer.readShort();
		byte compMethod = buffer.readByte();
		length -= 3;

		pendingState.version = version;
		pendingState.sessionId = sessionId;
		pendingState.readCipher.setSuiteId(cipherId);
		pendingState.readCipher.setCompression(compMethod);
		pendingState.writeCipher.setSuiteId(cipherId);
		pendingState.writeCipher.setCompression(compMethod);

		if (length > 0)
		{
			// Skip any extensions
			int size = buffer.readShort();
			if (size > 0)
			{
				buffer.readBytes(size);
			}
		}
		debugLog("Selected " + pendingState.readCipher.suite + " cipher suite");
		handshakeState = STATE_HELLO_RECEIVED;
		resuming = false;
		// If the server echoes the offered session id, the master secret that createContext copied
		// from resumeSession is used. Keys are derived at once and the state jumps to
		// STATE_KEYS_EXCHANGED, ready for the server's ChangeCipherSpec and Finished.
		if (resumeSession != null && sessionId.length > 0)
		{
			if (resumeSession.matchesSessionId(sessionId))
			{
				handshakeState = STATE_KEYS_EXCHANGED;
				deriveKeys(pendingState);
				if (currentState == null)
				{
					currentState = pendingState;
				}
				else
				{
					currentState.update(pendingState);
				}
				resuming = true;
				debugLog("Resuming previous SSL session.");
				return;
			}
		}
	}

	private void processCertificate(RecordBuffer buffer, int length) throws Exception
	{
		debugLog("Certificate message received");
		// A client expects the server's certificate after ServerHello; a server expects one only
		// after sending a CertificateRequest.
		if ((clientMode && handshakeState != STATE_HELLO_RECEIVED)
				|| (!clientMode && handshakeState != STATE_CERT_REQUESTED))
		{
			unexpectedMessage("Certificate");
		}
		// Only the first non-empty entry becomes the peer certificate. Entries of size 0 are
		// passed over, and the loop stops after the first one kept.
		int certsTotal = buffer.readMedium();
		int count = 0;
		while (count < certsTotal)
		{
			int certSize = buffer.readMedium();
			count += 3;
			if (certSize <= 0)
			{
				continue;
			}

			byte[] certBytes = buffer.readBytes(certSize);
			PeerCertificate peerCert = new PeerCertificate(certBytes);
			count += certSize;
			pendingState.peerCertificate = peerCert;
			break;
		}
		if ((pendingState.peerCertificate == null) && (!clientMode && requireClientAuth))
		{
			throw new ErrorUtils(ERR_UNEXPECTED_MESSAGE,
					"Client did not send any certificates and SSLAuthenticateClients is true");
		}
		// verifyChain throws if the certificate is refused.
		verifyChain(pendingState.peerCertificate);
		// Only the server records the arrival. The client stays in STATE_HELLO_RECEIVED for the
		// key exchange messages that follow.
		if (!clientMode)
		{
			handshakeState = STATE_CERT_RECEIVED;
		}
	}

	/**
	 * Parses and processes Certificate Verify message sent from client.
	 */
	private void processCertificateVerify(RecordBuffer buffer, int length) throws Exception
	{
		debugLog("CertificateVerify message received");
		if (handshakeState != STATE_CERT_RECEIVED)
		{
			unexpectedMessage("CertificateVerify");
		}
		byte[] signature = buffer.readBytes(buffer.readShort());
		// The transcript here ends with ClientKeyExchange, because this message is hashed only
		// after the check.
		byte[] hash = handshakeMessages();

		byte[] hashedData = null;
		// SSL3 uses the padded MD5 and SHA-1 construction with the master secret and no sender
		// bytes. TLS uses the combined MD5SHA1 digest of the transcript.
		if (pendingState.isSsl3())
		{
			hashedData = computeSsl3HandshakeHash(null, pendingState.masterSecret, hash);
		}
		else
		{
			HashFunction md = CryptoUtils.getHash("MD5SHA1");
			hashedData = md.digest(hash);
		}

		if (!pendingState.verify(hashedData, signature))
		{
			debugLog("Could not validate client certificate verify message");
			throw new ErrorUtils(ERR_UNEXPECTED_MESSAGE, "Could not verify certificate verify signature");
		}
		// Back to STATE_KEYS_EXCHANGED, so the client's Finished is accepted next.
		handshakeState = STATE_KEYS_EXCHANGED;
	}

	/**
	 * Parses and processes Server Key Exchange message sent from server.
	 */
	private void processServerKeyExchange(RecordBuffer buffer, int length) throws Exception
	{
		debugLog("ServerKeyExchange message received");
		if (handshakeState != STATE_HELLO_RECEIVED)
		{
			unexpectedMessage("ServerKeyExchange");
		}
		// Key exchange types KEY_EXCHANGE_RSA and 2 carry RSA parameters; every other type is
		// parsed as Diffie-Hellman.
		switch (pendingState.readCipher.suite.keyExchangeType())
		{
		case CipherSuite.KEY_EXCHANGE_RSA:
		case 2:
			processRsaKeyExchange(buffer, length);
			break;

		default:
			processDhKeyExchange(buffer, length);
			break;
		}
	}

	/**
	 * Parses and processes Certificate Request message sent from server.
	 */
	private void processCertificateRequest(RecordBuffer buffer, int length) throws Exception
	{
		debugLog("CertificateRequest message received");
		if (handshakeState != STATE_HELLO_RECEIVED)
		{
			unexpectedMessage("CertificateRequest");
		}
		// The certificate types and the authority list are read past. Only the fact that a
		// certificate was requested is kept, for processServerHelloDone.
		int certTypes = buffer.readByte();
		int types[] = new int[certTypes];
		for (int i = 0; i < certTypes; i++)
		{
			types[i] = buffer.readByte();
		}
		// Certificate authorities are skipped
		buffer.readBytes(buffer.readShort());
		pendingState.certificateRequested = true;
	}

	/**
	 * Reads and creates a new Diffie-Hellman encryption keys based on parameters
	 */
	private void processDhKeyExchange(RecordBuffer buffer, int length) throws Exception
	{
		KeyExchange dh = KeyExchange.forClient();
		byte[] tempBytes;
		// p, g and the server's public value each carry a 2-byte length. The signed bytes are
		// exactly those three fields, copied from pos1 before the signature itself is read.
		int pos1 = buffer.position();
		tempBytes = buffer.readBytes(buffer.readShort());
		dh.setPrime(tempBytes); // Read Diffie-Hellman prime (p) encryption key
		tempBytes = buffer.readBytes(buffer.readShort());
		dh.setGenerator(tempBytes); // Read Diffie-Hellman prime generator (g)
		tempBytes = buffer.readBytes(buffer.readShort());
		dh.setPeerPublicKey(tempBytes); // Read Diffie-Hellman public key
		byte[] signedData = buffer.copyRange(pos1, buffer.position() - pos1);
		// Anonymous suites carry no signature, so none is read.
		if (!pendingState.readCipher.suite.isAnonymous())
		{
			verifyKeyExchangeSignature(signedData, buffer);
		}
		pendingState.keyExchange = dh;
	}

	/**
	 * Reads and creates a new RSA encryption keys based on parameters
	 */
	private void processRsaKeyExchange(RecordBuffer buffer, int length) throws Exception
	{
		byte[] buf = null;
		KeyParams params = new KeyParams();
		int pos2 = buffer.position();
		buf = buffer.readBytes(buffer.readShort());
		params.modulus = buf;
		buf = buffer.readBytes(buffer.readShort());
		params.exponent = buf;
		// Unlike the Diffie-Hellman path, the signature is always checked here.
		verifyKeyExchangeSignature(buffer.copyRange(pos2, buffer.position() - pos2), buffer);
		pendingState.setTempRsaKey(params);
	}

	private void processServerHelloDone(int length) throws Exception
	{
		debugLog("ServerHelloDone message received");
		handshakeState = STATE_KEYS_EXCHANGED;
		// The client's whole reply flight is gathered and written in one transport call, even when
		// a step throws. CertificateVerify must follow ClientKeyExchange to sign a transcript that
		// includes it, and ChangeCipherSpec must precede Finished so Finished is encrypted.
		startHandshakeBuffer();
		try
		{
			if (pendingState.certificateRequested)
			{
				sendCertificate();
			}
			sendClientKeyExchange();
			if (pendingState.certificateRequested)
			{
				sendCertificateVerify();
			}
			sendChangeCipherSpec();
			sendFinished(pendingState);
		}
		finally
		{
			flushHandshakeBuffer();
		}
	}

	private void processFinished(RecordBuffer buffer, int length) throws Exception
	{
		if (handshakeState != STATE_KEYS_EXCHANGED)
		{
			unexpectedMessage("Finished");
		}
		// Only locRand.length bytes are compared.
		byte[] peerRand = buffer.readBytes(length);
		// false selects the peer's label, so this recomputes what the peer should have sent over
		// the transcript so far.
		byte[] finHashSrc = currentState.getFinishedLabel(false);
		byte[] locRand = computeFinishedHash(currentState, finHashSrc);
		for (int i = 0; i < locRand.length; i++)
		{
			if (locRand[i] != peerRand[i])
			{
				sendAlertRecord(2, 40);
				throw new ErrorUtils(ERR_BAD_RECORD_MAC, "Could not verify the Finished message received");
			}
		}
		debugLog("Finished message received and verified successfully");
	}

	private void processClientKeyExchange(RecordBuffer buffer, int length) throws Exception
	{
		// Accepted after our ServerHelloDone or, when client authentication is on, after the
		// client's Certificate.
		if (handshakeState != STATE_KEYS_EXCHANGED && handshakeState != STATE_CERT_RECEIVED)
		{
			unexpectedMessage("ClientKeyExchange");
		}
		switch (pendingState.readCipher.suite.keyExchangeType())
		{
		case CipherSuite.KEY_EXCHANGE_RSA:
		case 2:
			processRsaClientKeyExchange(buffer, length);
			break;

		default:
			processDhClientKeyExchange(buffer, length);
			break;
		}
	}

	private void processRsaClientKeyExchange(RecordBuffer buffer, int length) throws Exception
	{
		debugLog("ClientKeyExchange message with rsa encrypted pre-master-secret received");
		byte[] encKey;
		int mlength = length;
		// TLS puts a 2-byte length before the encrypted pre-master secret; SSL3 uses the whole
		// body.
		if (pendingState.isTls())
		{
			mlength = buffer.readShort();
		}
		encKey = buffer.readBytes(mlength);
		byte[] decKey = pendingState.decryptPreMaster(encKey);
		// On a version mismatch continue with a random pre-master secret
		short p1 = (short)0, p2 = (short)0;
		p1 = (short)(byte)(pendingState.clientVersion >> 8);
		p2 = (short)(byte)(pendingState.clientVersion & 0xFF);
		// With clientVersion 769 (0x0301) the first two bytes must be 3 and 1. Otherwise the
		// random replacement makes the Finished check fail later instead of here.
		if (decKey[0] != p1 || decKey[1] != p2)
		{
			decKey = CryptoUtils.randomBytes(48);
			debugLog("Failed to decrypt Client RSA pre-master-secret, generating new random one");
		}
		computeMasterSecret(decKey);
		// The pre-master secret is cleared once the master secret has been derived from it.
		wipe(decKey);
	}

	private void processDhClientKeyExchange(RecordBuffer buffer, int length) throws Exception
	{
		byte[] bytes = null;
		debugLog("ClientKeyExchange with client's diffie-hellman public key received");
		bytes = buffer.readBytes(buffer.readShort());
		// An empty public value means the client relies on its certificate's key. That case is
		// refused either way, with different errors depending on whether a certificate was
		// received.
		if (bytes.length != 0)
		{
			pendingState.keyExchange.setPeerPublicKey(bytes);
			bytes = pendingState.keyExchange.computeSecret();
			computeMasterSecret(ConnectionState.trimLeadingZero(bytes));
			wipe(bytes);
		}
		else if (pendingState.peerCertificate == null)
		{
			throw new ErrorUtils(ERR_UNEXPECTED_MESSAGE, "Client has no certificate and didn't provide DH keys");
		}
		else
		{
			throw new ErrorUtils(ERR_PROTOCOL_VERSION,
					"Certificates with Fixed Diffie-Hellman keys not supported at this time");
		}
	}

	private void notifySessionChanged()
	{

		String msg = "Negotiated SSL parameters:";
		msg += " Protocol: " + (currentState.isSsl3() ? "SSL3" : "TLS1");
		CipherSuite cipherSuite = currentState.readCipher.suite;
		msg += " Cipher: " + cipherSuite.getCipherName();
		msg += " Cipher strength: " + (cipherSuite.keyLength() * 8);
		msg += " Hash: " + cipherSuite.getHashName();
		msg += " Hash Strength: " + ByteUtil.toHex(cipherSuite.macLength(), 4);
		msg += " Key exchange: " + cipherSuite.getKeyExchangeName();
		msg += " Key exchange strength: " + currentState.keyExchangeStrength();
		debugLog(msg);
		// The transcript is dropped and the state marked finished before the transport hears that
		// the handshake is done.
		handshakeHash = null;
		handshakeState = STATE_FINISHED_SENT;
		notifyHandshakeDone(null);
	}

	private void unexpectedMessage(String messageType) throws Exception
	{
		// Sends a fatal alert (level 2, description 10) and then throws, so callers never continue
		// past this call.
		sendAlertRecord(2, 10);
		debugLog("Unexpected " + messageType + " message received from peer. Aborting.");
		throw new ErrorUtils(ERR_UNEXPECTED_MESSAGE, messageType);
	}

	/**
	 * Initiates the SSL Handshake process with server by sending a Client Hello.
	 */
	private void startHandshake() throws Exception
	{
		// Also used for renegotiation from processHelloRequest, so all per-handshake fields are
		// reset here.
		handshakeState = STATE_START;
		pendingRecord = null;
		handshakeHash = new RecordBuffer();
		// createContext may pick up a session id and master secret from currentState or a valid
		// resumeSession, which makes the hello offer resumption.
		pendingState = createContext();
		RecordBuffer hello = newHandshakeRecord((byte)1);
		// Offers the highest enabled version: 769 when TLS1 is enabled, otherwise 768.
		pendingState.clientVersion = selectVersion();
		hello.appendShort(pendingState.clientVersion);
		hello.writeBytes(pendingState.clientRandom);
		if (pendingState.sessionId != null)
		{
			hello.writeByte(pendingState.sessionId.length);
			hello.writeBytes(pendingState.sessionId);
		}
		else
		{
			hello.writeByte(0);
		}
		int[] cipherIds = CipherSuite.parseIds(cipherSuites);
		// Two bytes per suite, so 3 suites give a length of 6.
		hello.writeShort(cipherIds.length * 2);
		for (int i = 0; i < cipherIds.length; i++)
		{
			hello.writeShort(cipherIds[i]);
		}
		// Single byte methodCount=1 with one byte method=0 (null)
		hello.writeByte(1);
		hello.writeByte(0);
		// Hello Extensions, if any
		RecordBuffer exts = buildServerNameExtension();
		// Extensions are written only when peerHost is set; otherwise the hello ends after the
		// compression methods.
		if (exts.size() > 0)
		{
			hello.writeShort(exts.size());
			hello.writeBytes(exts.toByteArray());
		}
		sendHandshakeMessage(hello);
		debugLog("ClientHello message sent");
	}

	private RecordBuffer buildServerNameExtension()
	{
		RecordBuffer extensions = new RecordBuffer();
		// For an 11-byte host name this writes type 0, extension length 16, list length 14, name
		// type 0, name length 11, then the name. The caller adds the 2-byte size of the whole
		// block, 20.
		if (isNonEmpty(peerHost))
		{
			byte[] bytes = ByteUtil.toBytes(peerHost);
			extensions.writeShort(0); // Extension type: server_name
			extensions.writeShort((bytes.length + 1 + 2) + 2);
			extensions.writeShort(bytes.length + 1 + 2);
			extensions.writeByte(0); // NameType: host_name
			extensions.writeShort(bytes.length);
			extensions.writeBytes(bytes);
		}
		return extensions;
	}

	private void sendServerHello(ConnectionState state) throws Exception
	{
		RecordBuffer serverHello = newHandshakeRecord((byte)2);
		// Uses the server random from createContext and the negotiated session id, suite and
		// compression; no extensions are sent.
		serverHello.appendShort(state.version);
		serverHello.writeBytes(state.serverRandom);
		serverHello.writeByte(state.sessionId.length);
		serverHello.writeBytes(state.sessionId);
		serverHello.writeShort(state.readCipher.suite.getId());
		serverHello.writeByte(state.readCipher.getCompression());
		sendHandshakeMessage(serverHello);
		debugLog("ServerHello message sent");
	}

	private void sendServerHelloDone() throws Exception
	{
		sendHandshakeMessage(newHandshakeRecord((byte)14));
		debugLog("ServerHelloDone message sent");
	}

	/**
	 * Sends a Certificate Request message to client.
	 */
	private void sendCertificateRequest() throws Exception
	{
		RecordBuffer certReq = newHandshakeRecord((byte)13);
		// number of certificate types supported sent to client
		certReq.writeByte(2);
		certReq.writeByte(1);
		certReq.writeByte(2);

		// Send list of certificate authorities
		int count = 0;
		// The root store is enumerated again for each request.
		CertificateChainHelper ca = new CertificateChainHelper();
		Vector authorities = ca.buildRootChain();
		// The list length starts as 0 and is patched at len_pos after all names are written, so
		// two names of 50 and 60 bytes give 114.
		int len_pos = certReq.position();
		certReq.writeShort(0); // distinguished names count
		for (int i = 0; i < authorities.size(); i++)
		{
			byte[] dn = (byte[])authorities.get(i);
			certReq.writeShort(dn.length); // DN length
			certReq.writeBytes(dn); // DN, encoded using DER
			count = count + dn.length + 2; // the 2 is DN length itself
		}
		certReq.setShortAt(len_pos, count);
		sendHandshakeMessage(certReq);
		// processCertificate on the server accepts a Certificate message only in this state.
		handshakeState = STATE_CERT_REQUESTED;
		debugLog("CertificateRequest message sent");
	}

	private void sendChangeCipherSpec() throws Exception
	{
		RecordBuffer changeCipher = new RecordBuffer();
		// The one-byte record goes out under the previous write cipher, or in the clear on a first
		// handshake. The new session is stored before the write side switches.
		changeCipher.writeByte(1);
		sendRecord((byte)20, pendingState.version, changeCipher);
		// The client keeps the session for its next hello, tagged with peerHost; the server hands
		// it to the session listener.
		if (clientMode)
		{
			resumeSession = pendingState.createSession();
			resumeSession.setHost(peerHost);
		}
		else
		{
			saveSession(pendingState.createSession());
		}
		// The server always makes pendingState current. The client does so only when no state
		// exists yet; otherwise the new write cipher is placed into the existing state.
		if (!clientMode || currentState == null)
		{
			currentState = pendingState;
		}
		currentState.writeCipher = pendingState.writeCipher;
		currentState.writeCipher.activate(); // Host communication will be encrypted from here on
		debugLog("ChangeCipherSpec message sent. Switching write context");
	}

	private void sendFinished(ConnectionState state) throws Exception
	{
		// true selects our own label. The resulting Finished is then hashed by
		// sendHandshakeMessage, so the peer's check covers it.
		byte[] finHashSrc = state.getFinishedLabel(true);
		RecordBuffer finished = newHandshakeRecord((byte)20);
		finished.writeBytes(computeFinishedHash(state, finHashSrc));
		sendHandshakeMessage(finished);
		debugLog("Finished message sent");
	}

	private void sendAlertRecord(int alertLevel, int alertDescription) throws Exception
	{
		RecordBuffer error = new RecordBuffer(2);
		error.writeByte(alertLevel);
		error.writeByte(alertDescription);
		// Uses the version of the negotiation in progress when there is one, otherwise that of the
		// state in force. The record is encrypted when the current write cipher is active.
		sendRecord((byte)21, (pendingState != null ? pendingState.version : currentState.version), error);
	}

	private byte[] handshakeMessages()
	{
		// Bytes of all handshake messages so far
		return handshakeHash.toByteArray();
	}

	/**
	 * Sends a Certificate message to peer.
	 */
	private void sendCertificate() throws Exception
	{
		RecordBuffer certificate = newHandshakeRecord((byte)11);
		// Without a local certificate an empty list is sent, for example by a client asked for one
		// it does not have.
		if (localCertificate == null)
		{
			certificate.writeMedium(0);
		}
		else
		{
			byte[] certBytes;
			RecordBuffer chain = new RecordBuffer();
			PeerCertificate[] certList;

			try
			{
				// If the chain cannot be built, the transport is told through sendAlert and the
				// certificate alone is sent.
				certList = localCertificate.getChain();
			}
			catch (ErrorUtils e)
			{
				sendAlert(ERR_NO_CERTIFICATE, "Could not get certificate chain for our certificate");
				certList = new PeerCertificate[1];
				certList[0] = localCertificate;

			}

			// The last certificate of a longer chain is not sent.
			for (int z = 0; z < certList.length && (z != certList.length - 1 || z <= 0); z++)
			{
				// For a chain of 3 the loop sends entries 0 and 1. A chain of 1 still sends its
				// only entry, because z <= 0 holds.
				certBytes = certList[z].getEncoded();
				if (certBytes != null && certBytes.length > 0)
				{
					chain.writeMedium(certBytes.length);
					chain.writeBytes(certBytes);
				}
			}
			// The list carries a 3-byte total length, and each entry its own 3-byte length.
			certificate.writeMedium(chain.size());
			certificate.writeBytes(chain.getBuffer(), 0, chain.size());
		}
		sendHandshakeMessage(certificate);
		debugLog("Certificate sent to peer");
	}

	private void sendServerKeyExchangeIfNeeded() throws Exception
	{
		// Type 2 sends temporary RSA parameters only when pendingState says they are needed. The
		// listed Diffie-Hellman types always send parameters, and all other types send nothing.
		switch (pendingState.readCipher.suite.keyExchangeType())
		{
		case 2:
			if (pendingState.needsEphemeralRsa())
			{
				sendRsaKeyParams();
			}
			break;

		case 5:
		case CipherSuite.KEY_EXCHANGE_DHE_RSA:
		case 7:
		case 8:
		case 9:
		case 10:
			sendDhKeyParams();
			break;

		default:
			break;
		}
	}

	/**
	 * Creates RSA temporal Key exchange keys for current client session and sends
	 * them to client.
	 */
	private void sendRsaKeyParams() throws Exception
	{
		RecordBuffer buffer;
		// Leading zero bytes of the modulus and exponent are trimmed before they are
		// length-prefixed. The signature covers those exact bytes together with both randoms.
		KeyParams params = ConnectionState.generateRsaParams();
		byte[] modulus = ConnectionState.trimLeadingZero(params.modulus);
		byte[] exponent = ConnectionState.trimLeadingZero(params.exponent);
		pendingState.setTempRsaKey(params);

		buffer = new RecordBuffer(modulus.length + exponent.length + 0x04);
		buffer.writeShort(modulus.length);
		buffer.writeBytes(modulus);
		buffer.writeShort(exponent.length);
		buffer.writeBytes(exponent);
		byte[] keyData = buffer.toByteArray();

		RecordBuffer serverKey = newHandshakeRecord((byte)12);
		serverKey.writeBytes(keyData);

		byte[] signature = signKeyExchange(keyData);
		serverKey.writeShort(signature.length);
		serverKey.writeBytes(signature);

		sendHandshakeMessage(serverKey);
		debugLog("ServerKeyExchange message with ephemeral RSA keys sent");
	}

	private void sendDhKeyParams() throws Exception
	{
		RecordBuffer publicKeyBuf;
		// The server's Diffie-Hellman object is kept in pendingState, so
		// processDhClientKeyExchange can combine it with the client's public value.
		KeyExchange dh = KeyExchange.forServer();
		dh.init(pendingState.readCipher.suite.isExportable());
		byte[] p = ConnectionState.trimLeadingZero(dh.getPrime());
		// g is sent as returned, without trimming, while p and the public value are trimmed.
		byte[] g = dh.getGenerator();
		byte[] ys = ConnectionState.trimLeadingZero(dh.getPublicKey());
		publicKeyBuf = new RecordBuffer(p.length + g.length + ys.length + 6);
		publicKeyBuf.writeShort(p.length);
		publicKeyBuf.writeBytes(p);
		publicKeyBuf.writeShort(g.length);
		publicKeyBuf.writeBytes(g);
		publicKeyBuf.writeShort(ys.length);
		publicKeyBuf.writeBytes(ys);
		byte[] keyData = publicKeyBuf.toByteArray();

		RecordBuffer serverKey = newHandshakeRecord((byte)12);
		serverKey.writeBytes(keyData);

		if (!pendingState.readCipher.suite.isAnonymous())
		{
			// Digitally sign data sent
			byte[] signature = signKeyExchange(keyData);
			serverKey.writeShort(signature.length);
			serverKey.writeBytes(signature);
		}
		pendingState.keyExchange = dh;
		sendHandshakeMessage(serverKey);
		debugLog("ServerKeyExchange message with Diffie-Hellman keys sent");
	}

	private void sendClientKeyExchange() throws Exception
	{
		switch (pendingState.writeCipher.suite.keyExchangeType())
		{
		case CipherSuite.KEY_EXCHANGE_RSA:
		case 2:
			sendRsaClientKeyExchange();
			break;

		default:
			sendDhClientKeyExchange();
			break;
		}
		// Keys are derived right after the master secret is set, and before ChangeCipherSpec
		// activates them.
		deriveKeys(pendingState);
	}

	private void sendRsaClientKeyExchange() throws Exception
	{
		RecordBuffer keyData;
		// The 48-byte pre-master secret starts with the offered version, which the server checks.
		// The master secret is computed before the secret is encrypted into the message, and the
		// secret is cleared afterwards.
		byte[] yc = CryptoUtils.randomBytes(48);
		yc[0] = (byte)(pendingState.clientVersion >> 8);
		yc[1] = (byte)(pendingState.clientVersion & 0x000000FF);
		computeMasterSecret(yc);
		keyData = newHandshakeRecord((byte)16);
		pendingState.encryptPreMaster(yc, keyData);
		sendHandshakeMessage(keyData);
		debugLog("ClientKeyExchange message with encrypted pre-master-secret sent");
		wipe(yc);
	}

	private void sendDhClientKeyExchange() throws Exception
	{
		// generate client public key and
		// compute pre-master secret
		pendingState.keyExchange.generateKeys();
		byte[] yc = pendingState.keyExchange.getPublicKey();
		RecordBuffer clientKey = newHandshakeRecord((byte)16);
		// Write Diffie-Hellman public key (yc), without the leading byte when the length is odd
		if ((yc.length & 1) != 0)
		{
			// An odd length drops the first byte, so a 129-byte value is sent as its last 128
			// bytes.
			clientKey.writeShort(yc.length - 1);
			clientKey.writeBytes(yc, 1, yc.length - 1);
		}
		else
		{
			clientKey.writeShort(yc.length); // public key length
			clientKey.writeBytes(yc);
		}
		sendHandshakeMessage(clientKey);
		debugLog("ClientKeyExchange message with Diffie-Hellman public key sent");

		byte[] secret = pendingState.keyExchange.computeSecret();
		// Leading zeros of the shared secret are trimmed before it becomes the pre-master secret.
		computeMasterSecret(ConnectionState.trimLeadingZero(secret));
		wipe(secret);
	}

	/**
	 * Sends a Certificate Verify message to server.
	 */
	private void sendCertificateVerify() throws Exception
	{
		// Skipped without a local certificate, matching the empty Certificate list sent in that
		// case.
		if (localCertificate == null)
		{
			return;
		}
		RecordBuffer msg = newHandshakeRecord((byte)15);
		// Signs every handshake message so far, ClientKeyExchange included.
		byte[] hash = handshakeMessages();
		byte[] hashed;
		if (pendingState.isSsl3())
		{
			hashed = computeSsl3HandshakeHash(null, pendingState.masterSecret, hash);
		}
		else
		{
			HashFunction hasher = CryptoUtils.getHash("MD5SHA1");
			hashed = hasher.digest(hash);
		}
		byte[] signature = pendingState.sign(hashed);
		msg.writeShort(signature.length);
		msg.writeBytes(signature);
		sendHandshakeMessage(msg);
	}

	private byte[] computeFinishedHash(ConnectionState state, byte[] finishedHashSource) throws Exception
	{
		byte[] masterKey = state.masterSecret;
		byte[] handshakeSource = handshakeMessages();
		// SSL3 hashes the transcript with the sender label and master secret. TLS1 runs prf over
		// the MD5SHA1 digest of the transcript and yields 12 bytes. TLS 1.2 states throw.
		if (state.isSsl3())
		{
			return computeSsl3HandshakeHash(finishedHashSource, masterKey, handshakeSource);
		}
		else if (state.isTls12())
		{
			throw new ErrorUtils(ERR_PROTOCOL_VERSION, "TLS v1.2 not supported yet");
		}
		else
		{
			byte[] hashed = CryptoUtils.getHash("MD5SHA1").digest(handshakeSource);
			return currentState.prf(masterKey, finishedHashSource, hashed, 12);
		}

	}

	/**
	 * Computes the SSL 3.0 MD5 and SHA-1 hash over the handshake messages, an
	 * optional sender and the master secret.
	 * 
	 * @param seed
	 *            Sender bytes, or null
	 * @param masterKey
	 *            The master secret
	 * @param handshakeSource
	 *            The handshake messages
	 */
	private byte[] computeSsl3HandshakeHash(byte[] seed, byte[] masterKey, byte[] handshakeSource) throws Exception
	{
		HashFunction md = HashFunction.getInstance("MD5");
		HashFunction sm = HashFunction.getInstance("SHA1");
		RecordBuffer ms = new RecordBuffer();
		ms.writeBytes(handshakeSource);
		if (seed != null)
		{
			ms.writeBytes(seed);
		}
		ms.writeBytes(masterKey);
		byte[] tempBytes = ms.toByteArray();
		// Each hash is inner = H(transcript, sender, master secret, pad1), then outer = H(master
		// secret, pad2, inner). The MD5 and SHA-1 results are joined, 16 + 20 = 36 bytes.
		byte[] temp1 = hashTwoStep(md, masterKey, CipherSuite.MD5_PAD2, hashOneStep(md, tempBytes, CipherSuite.MD5_PAD1));
		byte[] temp2 = hashTwoStep(sm, masterKey, CipherSuite.SHA_PAD2, hashOneStep(sm, tempBytes, CipherSuite.SHA_PAD1));
		return SslUtil.concat(temp1, temp2);
	}

	private void computeMasterSecret(byte[] pmKey) throws Exception
	{
		logKeyMaterial("pre-master-secret", pmKey);
		// The result is always 48 bytes. TLS seeds with the master secret label and both randoms,
		// SSL3 with the two randoms alone.
		pendingState.masterSecret = pendingState.isTls() ? computeTlsMasterSecret(pmKey) : computeSsl3MasterSecret(pmKey);
		logKeyMaterial("master-secret", pendingState.masterSecret);
		debugLog("Master Secret Key generated");
	}

	private byte[] computeTlsMasterSecret(byte[] pmKey) throws Exception
	{
		byte[] master_salt = SslUtil.MASTER_SECRET_LABEL;
		byte[] client_random = pendingState.clientRandom;
		logKeyMaterial("client-random", client_random);
		byte[] server_random = pendingState.serverRandom;
		logKeyMaterial("server-random", server_random);
		byte[] seed = SslUtil.concat(master_salt, client_random, server_random);
		return pendingState.deriveSecret(pmKey, seed, 48);
	}

	private byte[] computeSsl3MasterSecret(byte[] premaster) throws Exception
	{
		byte[] client_random = pendingState.clientRandom;
		logKeyMaterial("client-random", client_random);
		byte[] server_random = pendingState.serverRandom;
		logKeyMaterial("server-random", server_random);
		byte[] seed = SslUtil.concat(client_random, server_random);
		return pendingState.deriveSecret(premaster, seed, 48);
	}

	private byte[] hashOneStep(HashFunction md, byte[] bytes, byte[] salt) throws CryptoException
	{
		// Resets the hash, feeds the bytes and then the salt, and returns the digest.
		md.reset();
		md.update(bytes, 0, bytes.length, bytes, 0);
		md.updateFinal(salt, 0, salt.length);
		return CryptoUtils.digest(md);
	}

	private byte[] hashTwoStep(HashFunction md, byte[] bytes, byte[] salt1, byte[] salt2) throws CryptoException
	{
		md.reset();
		md.update(bytes, 0, bytes.length, bytes, 0);
		md.update(salt1, 0, salt1.length, salt1, 0);
		md.updateFinal(salt2, 0, salt2.length);
		return CryptoUtils.digest(md);
	}

	private ConnectionState createContext() throws Exception
	{
		ConnectionState connState = new ConnectionState();
		connState.serverMode = !clientMode;
		// Every new state starts at 769, and the negotiated version overwrites it once a hello has
		// been processed.
		connState.version = 769;
		connState.localCertificate = localCertificate;
		// If continuing a session we have already
		// the required key values, no need to regenerate
		// master key all over again.
		if (currentState != null)
		{
			connState.sessionId = currentState.sessionId;
			connState.peerCertificate = currentState.peerCertificate;
			connState.masterSecret = currentState.masterSecret;
		}

		// A stored session overrides the values copied from currentState only if it is valid,
		// resumption is enabled and it matches peerHost.
		if (resumeSession != null)
		{
			if (resumeSession.isValid() && sessionResumptionEnabled)
			{
				if (resumeSession.matchesHost(peerHost))
				{
					connState.sessionId = resumeSession.getSessionId();
					connState.masterSecret = resumeSession.getMasterSecret();
				}
			}
		}

		// Random: time in seconds followed by 28 random bytes
		RecordBuffer buffer = new RecordBuffer();
		buffer.writeInt(System.currentTimeMillis() / 1000);
		buffer.writeRandom(28);
		// Only our own side's random is filled here; the peer's arrives in its hello.
		if (clientMode)
		{
			connState.clientRandom = buffer.toByteArray();
		}
		else
		{
			connState.serverRandom = buffer.toByteArray();
		}
		return connState;
	}

	/**
	 * Derives this connection cipher and MAC keys and IV from Master and Salt
	 * Keys.
	 * 
	 * @throws Exception
	 *             Rethrows exception occurred
	 */
	private void deriveKeys(ConnectionState state) throws Exception
	{
		byte[] mk = state.masterSecret;
		CipherSuite cs = state.readCipher.suite;
		// SSL3 passes an empty label and TLS the key expansion label. The seed is server random
		// then client random, the reverse of the master secret seed.
		byte[] label = state.isSsl3() ? SslConstants.EMPTY_BYTES : SslUtil.KEY_EXPANSION_LABEL;
		byte[] seed = SslUtil.concat(state.serverRandom, state.clientRandom);
		byte[] keyBytes = state.prf(mk, label, seed, 256);

		logKeyMaterial("Key Block", keyBytes);

		RecordBuffer keyBlock = new RecordBuffer(keyBytes);
		// The key block is read in order. With 20-byte MACs, 16-byte keys and 8-byte blocks, 20 +
		// 20 + 16 + 16 + 8 + 8 = 88 of its 256 bytes are used.
		byte[] cmak = keyBlock.readBytes(cs.macLength()); // Client MAC Key
		logKeyMaterial("Client MAC Key", cmak);
		byte[] smak = keyBlock.readBytes(cs.macLength()); // Server MAC Key
		logKeyMaterial("Server MAC Key", smak);
		byte[] cck = keyBlock.readBytes(cs.keyLength()); // Client Crypt Key
		byte[] sck = keyBlock.readBytes(cs.keyLength()); // Server Crypt Key
		// Exportable suites stretch the short keys with their own labels to exportKeyLength. Both
		// IVs then come from a separate prf output of 2 * blockSize bytes instead of the key
		// block.
		if (cs.isExportable())
		{
			seed = SslUtil.concat(state.clientRandom, state.serverRandom);
			cck = state.prf(cck, SslUtil.CLIENT_WRITE_KEY_LABEL, seed, cs.exportKeyLength());
			sck = state.prf(sck, SslUtil.SERVER_WRITE_KEY_LABEL, seed, cs.exportKeyLength());
			byte[] salt = state.prf(SslConstants.EMPTY_BYTES, SslUtil.IV_BLOCK_LABEL, seed,
					2 * cs.blockSize());
			keyBlock = new RecordBuffer(salt);
		}
		byte[] civ = keyBlock.readBytes(cs.blockSize()); // Client IV
		byte[] siv = keyBlock.readBytes(cs.blockSize()); // Server IV
		logKeyMaterial("Client Encryption Key", cck);
		logKeyMaterial("Server Encryption Key", sck);
		logKeyMaterial("Client IV", civ);
		logKeyMaterial("server IV", siv);
		state.setMacKeys(cmak, smak); // Saves relevant client/server MAC keys
		state.setClientKey(cck, civ); // Sets client encyption key
		state.setServerKey(sck, siv); // Sets server encyption key
	}

	private boolean verifyChain(PeerCertificate certs) throws Exception
	{
		// Collects one error code and message from the validity check, the chain check and, on a
		// client, the host check. Later failures overwrite earlier ones, and the result sets the
		// default passed to notifyCertificateCheck.
		int errorCode = 0;
		String errorMsg = "OK";

		if (certs.checkValidity() != 0)
		{
			errorMsg = "A required certificate is not within its validity period.";
			errorCode = -2146762495;
		}

		try
		{
			CertificateChainHelper helper = new CertificateChainHelper();
			int result = helper.verifyChain(certs);
			if (result != 0)
			{
				errorCode = -2146762487;
				errorMsg = "A certification chain processed correctly but terminated in a root certificate not trusted by the trust provider.";
			}
		}
		catch (Exception e)
		{
			errorCode = -2146762487;
			errorMsg = "Error verifying certificate chain: " + e;
			sendAlert(ERR_HANDSHAKE_FAILURE, errorMsg);
		}

		// compare server name to CN and disallow if there is a problem.
		if (clientMode)
		{
			// Only the client compares the certificate subject with peerHost.
			if (!SslUtil.hostMatches(certs.getSubject(), peerHost))
			{
				errorCode = 275;
				errorMsg = "Server name does not match server certificate";
			}
		}

		String side = (clientMode ? "Server" : "Client");

		if (errorCode != 0)
		{
			String msg = "Error verifying " + side + " certificate: "
					+ ByteUtil.toHexString(errorCode, 4, true) + " " + errorMsg;
			debugLog(msg);
			sendAlert(ERR_HANDSHAKE_FAILURE, msg);
		}
		// This is to allow user to accept certificate.
		boolean accept = notifyCertificateCheck(certs.getRawBytes(), certs, errorCode, errorMsg);
		// A refusal sends a fatal alert (description 46) and throws. Detected errors alone do not
		// abort when the sink accepts the certificate.
		if (!accept)
		{
			sendAlertRecord(2, 46);
			debugLog(side + " certificate validation failed. Aborting connection...");
			throw new ErrorUtils(ERR_HANDSHAKE_FAILURE, side + " certificate validation failed. Connection aborted.");
		}
		return accept;
	}

	/**
	 * Computes the MAC of a record to send and appends it to the buffer.
	 * 
	 * @param bytes
	 *            Record data to generate the MAC for
	 * @param buffer
	 *            Buffer the MAC is appended to
	 */
	private void appendRecordMac(byte[] bytes, RecordBuffer buffer, long sequence, byte type)
			throws CryptoException
	{
		byte[] digest = computeRecordMac(currentState.writeCipher, bytes, 0, bytes.length, sequence, type);
		buffer.writeBytes(digest);
	}

	private byte[] computeRecordMac(RecordCipher cipher, byte[] bytes, int offset, int length, long sequence,
			byte type) throws CryptoException
	{
		// currentState's protocol picks the MAC form: TLS uses the suite's computeMac, SSL3 its
		// padded two-pass hash.
		return currentState.isTls() ? computeTlsRecordMac(cipher, bytes, offset, length, sequence, type)
				: computeSslv3RecordMac(cipher, bytes, offset, length, sequence, type);
	}

	/**
	 * Creates the TLS MAC for record data.
	 * <p>
	 * 
	 * @param sequence
	 *            Agreed Sequence number
	 * @param type
	 *            Message content type
	 * @param bytes
	 *            Message data to generate signature for
	 */
	private byte[] computeTlsRecordMac(RecordCipher cipher, byte[] bytes, int offset, int length, long sequence, byte type)
			throws CryptoException
	{
		// The MAC input is 13 header bytes (8 sequence, 1 type, 2 version, 2 length) followed by
		// the data, so 100 data bytes give 113 bytes.
		RecordBuffer macBuffer = new RecordBuffer(13 + length);
		macBuffer.writeLong(sequence);
		macBuffer.appendByte(type);
		macBuffer.appendShort(currentState.version);
		macBuffer.writeShort(length);
		macBuffer.writeBytes(bytes, offset, length);
		return cipher.suite.computeMac(macBuffer.toByteArray());
	}

	private byte[] computeSslv3RecordMac(RecordCipher cipher, byte[] bytes, int offset, int length, long sequence, byte type)
			throws CryptoException
	{

		// inner = H(secret, pad1, sequence, type, length, data) and result = H(secret, pad2,
		// inner). Unlike the TLS form, no version is included.
		CipherSuite cs = cipher.suite;
		byte[] key = cs.getMacSecret();
		byte[] sigPad = cs.getPad1();

		RecordBuffer macBuffer = new RecordBuffer(key.length + 8 + 1 + 2 + length + sigPad.length);
		macBuffer.writeBytes(key);
		macBuffer.writeBytes(sigPad);

		macBuffer.writeLong(sequence); // record sequence number
		macBuffer.appendByte(type); // record type
		macBuffer.writeShort(length); // record length
		macBuffer.writeBytes(bytes, offset, length); // record data

		String algo = cs.getHashName();
		byte[] hash1 = digestBytes(algo, macBuffer.toByteArray());

		return digestBytes(algo, SslUtil.concat(key, cs.getPad2(), hash1));
	}

	private static byte[] digestBytes(String algorithm, byte[] bytes) throws CryptoException
	{
		HashFunction md = HashFunction.getInstance(algorithm);
		return md.digest(bytes);
	}

	/**
	 * Verifies the signature of the Server's Key Exchange Parameters sent to
	 * client.
	 * <p>
	 * 
	 * @param keyExchangeParams
	 *            The Server's key data that was signed.
	 * @param buffer
	 *            Buffer holding the digital signature from Server
	 */
	private void verifyKeyExchangeSignature(byte[] keyExchangeParams, RecordBuffer buffer) throws Exception
	{
		// The signed data is client random, server random and the parameters. RSA-signed suites
		// hash with MD5SHA1, others with SHA1, and the signature is the next 2-byte-prefixed
		// field.
		byte[] signedData = SslUtil.concat(pendingState.clientRandom, pendingState.serverRandom, keyExchangeParams);
		byte[] hashed = null;
		HashFunction digest = null;
		if (pendingState.readCipher.suite.usesRsaSignature())
		{
			digest = CryptoUtils.getHash("MD5SHA1");
		}
		else
		{
			digest = CryptoUtils.getHash("SHA1");
		}

		hashed = digest.digest(signedData);
		byte[] signature = buffer.readBytes(buffer.readShort());
		if (!pendingState.verify(hashed, signature))
		{
			sendAlertRecord(1, 40);
			throw new ErrorUtils(ERR_UNEXPECTED_MESSAGE, "Failed to verify key exchange signature");
		}
	}

	/**
	 * Generates a digital signature for the key exchange parameters sent to
	 * client.
	 * <p>
	 * 
	 * @param keyParams
	 *            The Server's key data to sign.
	 * @return The digital signature for this Server Key Exchange message
	 */
	private byte[] signKeyExchange(byte[] keyParams) throws Exception
	{
		// Mirrors verifyKeyExchangeSignature, so both sides hash the same bytes with the same
		// algorithm choice.
		byte[] signedData = SslUtil.concat(pendingState.clientRandom, pendingState.serverRandom, keyParams);
		byte[] hashed;
		if (pendingState.readCipher.suite.usesRsaSignature())
		{
			hashed = CryptoUtils.getHash("MD5SHA1").digest(signedData);
		}
		else
		{
			hashed = CryptoUtils.getHash("SHA1").digest(signedData);
		}
		return pendingState.sign(hashed);
	}

	private byte[] generateRandom32()
	{
		// '32' is from spec.
		return CryptoUtils.randomBytes(32);
	}

	private void wipe(byte[] bytes)
	{
		// Overwrites secret material in place once it has been used.
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte)0x00;
		}
	}

	private void saveSession(Section session)
	{
		if (sessionListener != null)
		{
			sessionListener.saveSession(session);
		}
	}

	private Section lookupSession(byte[] sessionId)
	{
		// Null when there is no listener or it does not know the id; processClientHello then
		// starts a new session.
		Section result = null;
		if (sessionListener != null)
		{
			result = sessionListener.findSession(sessionId);
		}
		return result;
	}

	private short selectVersion()
	{
		// TLS1 is preferred when enabled. With neither flag set, no hello can be built.
		if (isTls1Enabled())
		{
			return 769;
		}
		else if (isSsl3Enabled())
		{
			return 768;
		}
		else
		{
			throw new ErrorUtils(ERR_PROTOCOL_VERSION, "No supported protocol versions enabled");
		}
	}

	/**
	 * Client request wants TLS 1.0, but SSL3 is lowest allowed then set it to SSL3
	 * instead.
	 */
	private short selectVersion(short requestedVersion) throws Exception
	{
		// Offers above 769 are lowered to 769, then to 768 if TLS1 is off: 770 with only SSL3
		// enabled gives 768. An offer that ends at 768 while SSL3 is off fails with a fatal alert.
		if (requestedVersion < 768)
		{
			throw new ErrorUtils(ERR_PROTOCOL_VERSION, "SSL 2.0 not supported");
		}
		if (requestedVersion > 769)
		{
			requestedVersion = 769;
		}
		if (requestedVersion > 768 && !isTls1Enabled())
		{
			requestedVersion = 768;
		}
		if (requestedVersion == 768 && !isSsl3Enabled())
		{
			sendAlertRecord(2, 40);
			throw new ErrorUtils(ERR_UNEXPECTED_MESSAGE,
					"Client wants SSL3 protocol and it's disabled, or both SSL3 and TLS1 are disabled");
		}
		return requestedVersion;
	}

	static boolean isNonEmpty(String s)
	{
		return (s != null && s.length() != 0);
	}

	// Hook for tracing key material; does nothing.
	void logKeyMaterial(String label, byte[] bytes)
	{
	}
	
	/**
	 * Acts as its own callback for CertChainWalker. verifyChain keeps the last result reported
	 * through onChainResult, and buildRootChain gathers DER-encoded subject names of the root
	 * store through onCertificate.
	 */
	static class CertificateChainHelper implements CertificateCallback
	{

		/**
		 * Result of the latest onChainResult; SslEngine.verifyChain treats any value other than 0
		 * as an untrusted chain.
		 */
		private int lastResult = 0;
		
		/**
		 * Maps subject name strings to their DER encoding and is rebuilt by each buildRootChain. A
		 * subject seen twice is stored once.
		 */
		private Hashtable certCache;
		
		/**
		 * Maps short attribute names such as CN to OIDs. It is filled by initOidNames, which only
		 * buildRootChain calls, so encodeDistinguishedName relies on that having run.
		 */
		private Hashtable oidNames;
		
		public static final int MAX_CHAIN_DEPTH = 22;
		
		/**
		 * Attribute OIDs used by initOidNames and attributeStringType.
		 */
		public static final String OID_COMMON_NAME = "2.5.4.3";
		
		public static final String OID_SERIAL_NUMBER = "2.5.4.5";
		
		public static final String OID_COUNTRY = "2.5.4.6";
		
		public static final String OID_LOCALITY = "2.5.4.7";
		
		public static final String OID_STATE = "2.5.4.8";
		
		public static final String OID_STREET = "2.5.4.9";
		
		public static final String OID_ORGANIZATION = "2.5.4.10";
		
		public static final String OID_ORG_UNIT = "2.5.4.11";
		
		public static final String OID_TITLE = "2.5.4.12";

		public static final String OID_POSTAL_CODE = "2.5.4.17";

		public static final String OID_UID = "0.9.2342.19200300.100.1.1";

		public static final String OID_DOMAIN_COMPONENT = "0.9.2342.19200300.100.1.3";

		public static final String OID_EMAIL = "1.2.840.113549.1.9.1";

		public static final String OID_DC_ALT = "0.9.2342.19200300.100.1.2.25";

		public static final String OID_UNSTRUCTURED_NAME = "1.2.840.113549.1.9.2";

		public static final String OID_CHALLENGE_PASSWORD = "1.2.840.113549.1.9.8";

		public CertificateChainHelper()
		{
		}

		/**
		 * Walks the certificate chain and returns result of last one.
		 */
		public int verifyChain(PeerCertificate cert)
		{
			// Each SslEngine.verifyChain call uses a new helper, so the result stays 0 if the
			// walker reports nothing.
			CertChainWalker chainWalker = new CertChainWalker(this, this);
			chainWalker.setCertificate(cert);
			chainWalker.verify();
			return lastResult;
		}
		
		/**
		 * Returns a vector of byte arrays of DER encoded distinguished names of the
		 * root certificates.
		 */
		public Vector buildRootChain()
		{
			CertChainWalker chain;
			// Mode 1 enumeration fills certCache through onCertificate. The walker is then
			// reopened in mode 0, and the cached names are returned in the table's key order.
			initOidNames();
			chain = new CertChainWalker(this, this);
			chain.openStore(ByteUtil.toStoreName("Root"));
			chain.setMode(1);
			certCache = new Hashtable();
			chain.enumerate();
			chain.reset();
			chain.openStore(ByteUtil.toStoreName("Root")); // reset walker instead of new object
			chain.setMode(0);
			Vector v = new Vector();
			KeyIterator iter = TableUtil.keys(certCache);
			while (iter.hasNext())
			{
				v.add(TableUtil.get(certCache, iter.next()));
			}
			return v;
		}

		public void onChainResult(byte[] chain, String subjectDN, String issuerDN, String errorMsg, int result, int index)
		{
			lastResult = result;
		}

		public void onCertificate(byte[] publicKey, String subjectDN, String issuerDN, String errorMsg, boolean reject)
		{
			// Only the subject name is used, and the first certificate seen for a subject is the
			// one kept.
			if (!certCache.containsKey(subjectDN))
			{
				TableUtil.put(certCache, subjectDN, encodeDistinguishedName(subjectDN));
			}
		}

		public void onError(int objId, String what)
		{
		}

		public void onTrace(String errorMsg, int index, String trace, int type)
		{
		}

		public void onMessage(String context)
		{
		}

		/**
		 * Builds a DER encoded distinguished name for each comma separated instance.
		 * 
		 * @param dn
		 *            Full distinguished name
		 */
		private byte[] encodeDistinguishedName(String dn)
		{
			DerBuilder rbuf, abuf;
			// Works as a small state machine over the name string: spaces in attribute names are
			// skipped, double quotes protect commas in values, and each comma or the final
			// character emits one SET holding the OID and value. "CN=a, O=b" gives two SETs inside
			// the outer SEQUENCE. A string ending before any '=' emits nothing for that last part.
			rbuf = new DerBuilder();
			StringBuffer elemNameBuf = new StringBuffer();
			StringBuffer elemValueBuf = new StringBuffer();
			boolean nameState = true, quoteSeen = false, flush = false;
			for (int i = 0; i < dn.length(); i++)
			{
				char c = dn.charAt(i);
				if (nameState)
				{
					if (c == '=')
					{
						nameState = false;
					}
					else if (c == ' ')
					{
						continue;
					}
					else
					{
						elemNameBuf.append(c);
					}
				}
				else
				{
					if (quoteSeen)
					{
						if (c == '"')
						{
							quoteSeen = false;
						}
						else
						{
							elemValueBuf.append(c);
						}
					}
					else if (c == '"')
					{
						quoteSeen = true;
					}
					else if (c == ',')
					{
						nameState = true;
						flush = true;
					}
					else
					{
						elemValueBuf.append(c);
					}

					// The flush also runs when the last character is a comma or a closing quote,
					// so the final pair is never left out.
					if (i == dn.length() - 1)
					{
						// end of loop, last char
						flush = true;
					}
					if (flush)
					{
						// This element contains a single a-v pair sequence wrapped in a SET.
						abuf = encodeAttribute(elemNameBuf.toString(), elemValueBuf.toString());
						DerBuilder setBuf = wrapInSet(abuf);
						// Append the result to outer sequence
						rbuf.addChild(setBuf.getBytes(), setBuf.getOffset(), setBuf.getLength(), setBuf.getFlags());
						elemValueBuf.setLength(0);
						elemNameBuf.setLength(0);
						flush = false;
					}
				}
			}

			// At the end of it all, wrap everything in a sequence itself
			rbuf.setTag(48);
			return rbuf.getBytes();
		}

		/**
		 * Places the given sequence (single a-v pair) in a SET object, then returns
		 * the result.
		 * 
		 * @param abuf
		 *            The sequence that represents the outer-most container of the a-v
		 *            pair
		 * @return The set object containing the sequence given
		 */
		private DerBuilder wrapInSet(DerBuilder abuf)
		{
			DerBuilder setBuf = new DerBuilder();
			setBuf.setTag(49);
			setBuf.addChild(abuf.getBytes(), abuf.getOffset(), abuf.getLength(), abuf.getFlags());
			return setBuf;
		}

		/**
		 * Encodes an attribute type and value pair.
		 */
		private DerBuilder encodeAttribute(String elemName, String elemValue)
		{
			DerBuilder sbuf = new DerBuilder();
			// Short names with no mapping are used unchanged as the OID text. The value's string
			// type comes from attributeStringType.
			elemName = resolveOidName(elemName);

			sbuf.addOid(elemName, 6);
			sbuf.addValue(ByteUtil.toBytes(elemValue), attributeStringType(elemName));
			sbuf.finish();
			return sbuf;
		}

		private String resolveOidName(String elemName)
		{
			String s = (String)TableUtil.get(oidNames, elemName);
			if (s == null)
			{
				s = elemName;
			}
			return s;
		}

		private int attributeStringType(String oid)
		{
			int type;
			// Any OID not listed here, the common name included, is encoded as UTF8String.
			if (oid.equals(SslEngine.CertificateChainHelper.OID_COUNTRY)
					|| oid.equals(SslEngine.CertificateChainHelper.OID_SERIAL_NUMBER)
					|| oid.equals(SslEngine.CertificateChainHelper.OID_CHALLENGE_PASSWORD))
			{
				type = 19; // PrintableString
			}
			else if (oid.equals(SslEngine.CertificateChainHelper.OID_EMAIL)
					|| oid.equals(SslEngine.CertificateChainHelper.OID_DC_ALT)
					|| oid.equals(SslEngine.CertificateChainHelper.OID_DOMAIN_COMPONENT)
					|| oid.equals(SslEngine.CertificateChainHelper.OID_UNSTRUCTURED_NAME))
			{
				type = 22; // IA5String
			}
			else
			{
				type = 12; // UTF8String
			}
			return type;
		}

		private void initOidNames()
		{
			oidNames = new Hashtable();

			// UNSTRUCTUREDNAME and UNSTRUCTUREDADDRESS both map to OID_UNSTRUCTURED_NAME.
			TableUtil.put(oidNames, "E", CertificateChainHelper.OID_EMAIL);
			TableUtil.put(oidNames, "DC", CertificateChainHelper.OID_DC_ALT);
			TableUtil.put(oidNames, "CN", CertificateChainHelper.OID_COMMON_NAME);
			TableUtil.put(oidNames, "C", CertificateChainHelper.OID_COUNTRY);
			TableUtil.put(oidNames, "L", CertificateChainHelper.OID_LOCALITY);
			TableUtil.put(oidNames, "S", CertificateChainHelper.OID_STATE);
			TableUtil.put(oidNames, "STREET", CertificateChainHelper.OID_STREET);
			TableUtil.put(oidNames, "O", CertificateChainHelper.OID_ORGANIZATION);
			TableUtil.put(oidNames, "OU", CertificateChainHelper.OID_ORG_UNIT);
			TableUtil.put(oidNames, "T", CertificateChainHelper.OID_TITLE);
			TableUtil.put(oidNames, "PostalCode", CertificateChainHelper.OID_POSTAL_CODE);
			TableUtil.put(oidNames, "SERIALNUMBER", CertificateChainHelper.OID_SERIAL_NUMBER);
			TableUtil.put(oidNames, "UNSTRUCTUREDNAME", CertificateChainHelper.OID_UNSTRUCTURED_NAME);
			TableUtil.put(oidNames, "UNSTRUCTUREDADDRESS", CertificateChainHelper.OID_UNSTRUCTURED_NAME);
		}
	}
}
