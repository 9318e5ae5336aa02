package RenleRen;

class SslConstants
{
	/**
	 * One zero-length array can be shared by every caller, since it has no contents that could
	 * change.
	 */
	public static final byte[] EMPTY_BYTES = new byte[0];
}
