package ElteTo;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A block cipher of a JCA provider, with PKCS#7 padding; mode 1 is CBC, 2 ECB, 3 OFB, 4 CFB. The
 * provider's cipher pads nothing, so each block in gives its block out; the transform pads the
 * final block itself.
 */
class SymmetricAlgorithm {

	/**
	 * Index 0 repeats CBC, so modes 1 to 4 index the array directly and 0 also gives CBC.
	 */
	private static final String[] MODES = {"CBC", "CBC", "ECB", "OFB", "CFB"};

	protected final String algorithm;
	protected final String provider;
	private int mode = 1;
	private int feedbackSize;

	SymmetricAlgorithm(String algorithm, String provider) {
		this.algorithm = algorithm;
		this.provider = provider;
	}

	public int getBlockSizeBits() throws CryptoException {
		// getBlockSize counts bytes; a 16-byte block gives 128 bits.
		return newCipher(algorithm).getBlockSize() * 8;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setFeedbackSize(int feedbackSize) {
		this.feedbackSize = feedbackSize;
	}

	protected String transformation() {
		// OFB and CFB take the feedback size in bits when it is a whole number of bytes.
		String fb = mode > 2 && feedbackSize > 0 && feedbackSize % 8 == 0 ? "" + feedbackSize : "";
		// For example, OFB with a feedback size of 8 gives the mode OFB8; 12, not a whole number
		// of bytes, gives plain OFB.
		return algorithm + "/" + MODES[mode] + fb + "/NoPadding";
	}

	public CipherTransform createTransform(byte[] key, byte[] iv) throws CryptoException {
		Cipher cipher = newCipher(transformation());
		try {
			SecretKeySpec spec = new SecretKeySpec(key, algorithm);
			// ECB takes no IV; every other mode is initialised with one.
			if (mode == 2) {
				cipher.init(Cipher.ENCRYPT_MODE, spec);
			} else {
				cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));
			}
		} catch (Exception e) {
			throw new CryptoException(e.getMessage());
		}
		return new CipherTransform(cipher, true) {
			@Override
			public byte[] transformFinalBlock(byte[] in, int offset, int len) throws Exception {
				// PKCS#7: n bytes of value n fill the last block, a whole block of them after a full one.
				int n = cipher.getBlockSize() - len % cipher.getBlockSize();
				// copyOfRange zero-fills past the input and fill writes the pad; with a block of
				// 16 and len 10, n = 6, and with len 16, n = 16.
				byte[] padded = java.util.Arrays.copyOfRange(in, offset, offset + len + n);
				java.util.Arrays.fill(padded, len, len + n, (byte) n);
				return super.transformFinalBlock(padded, 0, padded.length);
			}
		};
	}

	protected Cipher newCipher(String transformation) throws CryptoException {
		try {
			// With a null provider, the first installed provider that has the transformation is
			// used.
			return provider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider);
		} catch (Exception e) {
			throw new CryptoException("Cipher " + transformation + " is not available: " + e.getMessage());
		}
	}
}
