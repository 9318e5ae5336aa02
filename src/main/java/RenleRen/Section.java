package RenleRen;

import java.util.Arrays;

/**
 * An SSL session: its id and master secret, and the host it was made with,
 * which is the key it is kept under.
 */
class Section
{
	private byte[] sessionId = null;

	private byte[] masterSecret = null;

	private String host = null;

	public Section()
	{
	}

	public Section(byte[] sessionId, byte[] masterSecret)
	{
		this.sessionId = sessionId;
		this.masterSecret = masterSecret;
	}

	public byte[] getSessionId()
	{
		return sessionId;
	}

	public byte[] getMasterSecret()
	{
		return masterSecret;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public String getKey()
	{
		return host;
	}

	public boolean isValid()
	{
		// With no id, an empty id or no master secret, the session is not valid.
		return (sessionId != null && sessionId.length > 0 && masterSecret != null);
	}

	public boolean matchesHost(String host)
	{
		return ByteUtil.equalsIgnoreCase(this.host, host);
	}

	public boolean matchesSessionId(byte[] id)
	{
		// Arrays.equals makes two null ids match, but a null id does not match an empty one.
		return Arrays.equals(sessionId, id);
	}
}
