package ElteTo;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in GCM or CCM mode of a named JCA provider, with a 128-bit tag.
 */
class ProviderAeadAlgorithm extends SymmetricAlgorithm {

	private final String mode;

	ProviderAeadAlgorithm(String algorithm, String provider) {
		super("AES", provider);
		// Only a name ending in "ccm" picks CCM; any other name is taken as GCM.
		mode = algorithm.endsWith("ccm") ? "CCM" : "GCM";
	}

	@Override
	protected String transformation() {
		return "AES/" + mode + "/NoPadding";
	}

	/** An AEAD nonce may not be used twice, so the transform is never reused. */
	@Override
	public CipherTransform createTransform(byte[] key, byte[] iv) throws CryptoException {
		Cipher cipher = newCipher(transformation());
		try {
			// The tag length is in bits: 128 means a 16-byte tag.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		} catch (Exception e) {
			throw new CryptoException(e.getMessage());
		}
		return new CipherTransform(cipher, false);
	}
}
