package RenleRen;

/** Legal key sizes in bits: from minSize to maxSize in steps of skipSize. */
public class KeySizeRange {
	private final int minSize;
	private final int maxSize;
	private final int skipSize;

	public KeySizeRange(int minSize, int maxSize, int skipSize) {
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.skipSize = skipSize;
	}

	public boolean allows(int bits) {
		if (bits < minSize || bits > maxSize) {
			return false;
		}
		// A step of zero allows only minSize. For example, 512 to 1024 in steps of 64 allows 576
		// but not 600.
		return (skipSize == 0) ? bits == minSize : (bits - minSize) % skipSize == 0;
	}
}
