package RenleRen;

import java.io.ByteArrayOutputStream;

/**
 * Labels and small helpers of the SSL 3.0 and TLS 1.0 protocols.
 */
class SslUtil
{
	/**
	 * These are the TLS 1.0 PRF labels; the write key and IV block labels serve only exportable
	 * suites.
	 */
	public static final byte[] MASTER_SECRET_LABEL = ByteUtil.toBytes("master secret");

	public static final byte[] KEY_EXPANSION_LABEL = ByteUtil.toBytes("key expansion");

	public static final byte[] CLIENT_WRITE_KEY_LABEL = ByteUtil.toBytes("client write key");

	public static final byte[] SERVER_WRITE_KEY_LABEL = ByteUtil.toBytes("server write key");

	public static final byte[] IV_BLOCK_LABEL = ByteUtil.toBytes("IV block");

	public static final byte[] CLIENT_FINISHED_LABEL = ByteUtil.toBytes("client finished");

	public static final byte[] SERVER_FINISHED_LABEL = ByteUtil.toBytes("server finished");

	// Senders of the SSL 3.0 Finished message
	public static final byte[] SSL3_CLIENT_SENDER = { 0x43, 0x4C, 0x4E, 0x54 };

	public static final byte[] SSL3_SERVER_SENDER = { 0x53, 0x52, 0x56, 0x52 };

	/**
	 * Joins the parts in order. An empty part adds nothing, and a null part throws.
	 */
	public static byte[] concat(byte[]... parts)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
		{
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	/** True if the byte starts an SSL 3.0 / TLS record: one of the content types 20 to 23. */
	public static boolean isSslv3Header(byte type)
	{
		// Values 20 to 23 are change_cipher_spec, alert, handshake and application_data.
		return (type >= 20 && type <= 23);
	}

	/**
	 * The byte is signed, so a description above 127 falls to the default with a negative number;
	 * 255 gives "alert -1".
	 */
	public static String alertName(byte description)
	{
		switch (description)
		{
		case 0: return "close_notify";
		case 10: return "unexpected_message";
		case 20: return "bad_record_mac";
		case 21: return "decryption_failed";
		case 22: return "record_overflow";
		case 30: return "decompression_failure";
		case 40: return "handshake_failure";
		case 41: return "no_certificate";
		case 42: return "bad_certificate";
		case 43: return "unsupported_certificate";
		case 44: return "certificate_revoked";
		case 45: return "certificate_expired";
		case 46: return "certificate_unknown";
		case 47: return "illegal_parameter";
		case 48: return "unknown_ca";
		case 49: return "access_denied";
		case 50: return "decode_error";
		case 51: return "decrypt_error";
		case 60: return "export_restriction";
		case 70: return "protocol_version";
		case 71: return "insufficient_security";
		case 80: return "internal_error";
		case 90: return "user_canceled";
		case 100: return "no_renegotiation";
		default: return "alert " + description;
		}
	}

	/** True if the common name of the subject is the host, or no host is given. */
	public static boolean hostMatches(String subject, String host)
	{
		// A null or empty host accepts any subject.
		if (StringUtils.isEmpty(host))
		{
			return true;
		}
		// The split happens at commas outside quotes, drops the quotes and trims each part. Only
		// CN parts are compared, ignoring case.
		for (String part : StringUtils.split(subject, false, ',', true))
		{
			if (part.toUpperCase().startsWith("CN=") && part.substring(3).trim().equalsIgnoreCase(host))
			{
				return true;
			}
		}
		return false;
	}
}
