package RenleRen;

/** A cipher's encryptor or decryptor. */
public interface CryptoTransform {

	/** Transforms whole blocks of input into output; returns the number of bytes written. */
	int transformBlock(byte[] input, int inputOffset, int inputCount, byte[] output, int outputOffset)
			throws CryptoException;

	/** Transforms the last input, adding or removing the padding. */
	byte[] transformFinalBlock(byte[] input, int inputOffset, int inputCount) throws CryptoException;
}
