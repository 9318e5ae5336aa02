package RenleRen;

import java.io.ByteArrayOutputStream;

/** A growing byte buffer that field text is built in. */
public class TextBuffer extends ByteArrayOutputStream {
	public void clear() {
		reset();
	}

	public int length() {
		return size();
	}

	public TextBuffer append(byte[] bytes) {
		write(bytes, 0, bytes.length);
		return this;
	}

	public TextBuffer appendByte(byte b) {
		write(b);
		return this;
	}

	/** Appends the bytes of data from start up to (not including) end. */
	public TextBuffer appendRange(byte[] data, int start, int end) {
		// End is exclusive. An end below start gives a negative length, which write refuses with
		// an exception.
		write(data, start, end - start);
		return this;
	}

	public TextBuffer appendText(String s) {
		return append(ByteUtil.toBytes(s));
	}

	/** @return the index of the last occurrence of bytes, or -1. */
	public int lastIndexOf(byte[] bytes) {
		// The search starts from count, not buf.length, so unused space in buf never matches. An
		// empty pattern gives count, and a pattern longer than the content gives -1.
		for (int i = count - bytes.length; i >= 0; i--) {
			int j = 0;
			while (j < bytes.length && buf[i + j] == bytes[j])
				j++;
			if (j == bytes.length)
				return i;
		}
		return -1;
	}
}
