package RenleRen;

/** One direction of a connection: its cipher suite with keys, compression and record sequence. */
class RecordCipher
{
	public CipherSuite suite = null;

	private int compression = 0;

	private long sequence = 0;

	private boolean active = false;

	public void setSuite(CipherSuite suite)
	{
		this.suite = suite;
	}

	public void setSuiteId(short id)
	{
		// The id is taken as unsigned, so a short of -1 is looked up as 65535.
		suite = CipherSuite.forId(id & 0xFFFF);
		if (suite == null)
		{
			throw new ErrorUtils(SslEngine.ERR_HANDSHAKE_FAILURE, "Peer chose an unknown cipher suite " + ByteUtil.toHex(id & 0xFFFF, 4));
		}
	}

	public void setCompression(int compression)
	{
		this.compression = compression;
	}

	public int getCompression()
	{
		return compression;
	}

	/** Starts encrypting with sequence number 0. */
	public void activate()
	{
		active = true;
		// Each activation restarts record numbering at 0.
		sequence = 0;
	}

	public boolean isActive()
	{
		return active;
	}

	public long nextSequence()
	{
		// Returns the current number, then advances it.
		return sequence++;
	}
}
