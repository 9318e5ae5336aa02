package RenleRen;

import java.util.Arrays;

/**
 * Growable byte buffer of the record layer, with one position that reads and
 * writes advance. Numbers are big-endian.
 */
class RecordBuffer
{
	private byte[] data;

	private int size = 0;

	private int position = 0;

	public RecordBuffer()
	{
		this(256);
	}

	public RecordBuffer(int capacity)
	{
		// The capacity is at least 16 bytes.
		data = new byte[Math.max(capacity, 16)];
	}

	public RecordBuffer(byte[] bytes)
	{
		this(bytes, 0, bytes.length);
	}

	public RecordBuffer(byte[] bytes, int offset, int length)
	{
		// Copies the range, so later changes to bytes do not reach the buffer; reading starts at
		// position 0.
		data = Arrays.copyOfRange(bytes, offset, offset + length);
		size = length;
	}

	public int size()
	{
		return size;
	}

	public int position()
	{
		return position;
	}

	public void rewind()
	{
		position = 0;
	}

	/** The bytes of the buffer in an array of exactly its size. */
	public byte[] getBuffer()
	{
		// Trims the backing array itself and returns it, not a copy, so writes that stay within
		// size change the returned array.
		if (data.length != size)
		{
			data = Arrays.copyOf(data, size);
		}
		return data;
	}

	public byte[] toByteArray()
	{
		// Always a copy, unlike getBuffer.
		return Arrays.copyOf(data, size);
	}

	public byte[] copyFrom(int offset)
	{
		return copyRange(offset, size - offset);
	}

	public byte[] copyRange(int offset, int length)
	{
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	private void ensure(int count)
	{
		if (position + count > data.length)
		{
			// Grows to at least twice the capacity: with 16 bytes and 20 needed, it grows to 32.
			data = Arrays.copyOf(data, Math.max(position + count, data.length * 2));
		}
	}

	public void writeBytes(byte[] bytes)
	{
		writeBytes(bytes, 0, bytes.length);
	}

	public void writeBytes(byte[] bytes, int offset, int length)
	{
		ensure(length);
		System.arraycopy(bytes, offset, data, position, length);
		position += length;
		// A write after rewind overwrites bytes without shrinking size.
		size = Math.max(size, position);
	}

	public void writeByte(int value)
	{
		writeNumber(value, 1);
	}

	/**
	 * Writes at the position, as writeByte does, not at the end.
	 */
	public void appendByte(int value)
	{
		writeNumber(value, 1);
	}

	public void writeShort(int value)
	{
		writeNumber(value, 2);
	}

	public void appendShort(int value)
	{
		writeNumber(value, 2);
	}

	public void writeMedium(int value)
	{
		writeNumber(value, 3);
	}

	public void writeInt(long value)
	{
		writeNumber(value, 4);
	}

	public void writeLong(long value)
	{
		writeNumber(value, 8);
	}

	public void writeRandom(int count)
	{
		writeBytes(CryptoUtils.randomBytes(count));
	}

	private void writeNumber(long value, int length)
	{
		ensure(length);
		setNumberAt(position, value, length);
		position += length;
		size = Math.max(size, position);
	}

	private void setNumberAt(int offset, long value, int length)
	{
		// Big-endian, and bits above length bytes are dropped: 0x010203 with length 2 gives 02 03.
		for (int i = length - 1; i >= 0; i--)
		{
			data[offset + i] = (byte)value;
			value >>= 8;
		}
	}

	/**
	 * Writes in place without moving the position or checking against size.
	 */
	public void setShortAt(int offset, long value)
	{
		setNumberAt(offset, value, 2);
	}

	public void setMediumAt(int offset, int value)
	{
		setNumberAt(offset, value, 3);
	}

	private int getNumberAt(int offset, int length)
	{
		// Only bytes within size can be read, not the spare capacity.
		if (offset + length > size)
		{
			throw new ErrorUtils(SslEngine.ERR_UNEXPECTED_MESSAGE, "SSL message is shorter than its fields");
		}
		return ByteUtil.readInt(data, offset, length);
	}

	public byte getByteAt(int offset)
	{
		return (byte)getNumberAt(offset, 1);
	}

	public int getShortAt(int offset)
	{
		return getNumberAt(offset, 2);
	}

	public int getMediumAt(int offset)
	{
		return getNumberAt(offset, 3);
	}

	public byte readByte()
	{
		position++;
		return (byte)getNumberAt(position - 1, 1);
	}

	public short readShort()
	{
		position += 2;
		// The cast makes 0xFFFF read as -1.
		return (short)getNumberAt(position - 2, 2);
	}

	public int readMedium()
	{
		position += 3;
		return getNumberAt(position - 3, 3);
	}

	public byte[] readBytes(int length)
	{
		// A negative length is rejected, as is one past the size.
		if (length < 0 || position + length > size)
		{
			throw new ErrorUtils(SslEngine.ERR_UNEXPECTED_MESSAGE, "SSL message is shorter than its fields");
		}
		position += length;
		return copyRange(position - length, length);
	}
}
