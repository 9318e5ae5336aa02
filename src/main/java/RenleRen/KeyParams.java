package RenleRen;

import java.security.PrivateKey;

/** An RSA key as the key exchange sends it: modulus and public exponent, with the private key where it is ours. */
class KeyParams
{
	public byte[] modulus;

	public byte[] exponent;

	/**
	 * Null unless the key is ours.
	 */
	public PrivateKey privateKey;
}
