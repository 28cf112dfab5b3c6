package ElteTo;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Key material read from a key store or a key text, and the JCA keys built from it.
 */
abstract class KeyData {

	public int keyType;
	public PublicKey publicKey;
	public PrivateKey privateKey;
}
