package ElteTo;

import javax.crypto.Cipher;

/**
 * One initialized JCA cipher, fed block by block.
 */
class CipherTransform {

	private final Cipher cipher;
	private final boolean reusable;

	CipherTransform(Cipher cipher, boolean reusable) {
		this.cipher = cipher;
		this.reusable = reusable;
	}

	public int transformBlock(byte[] in, int offset, int len, byte[] out, int outOffset) throws Exception {
		// Returns the number of bytes written to out, which may be fewer than len while a partial
		// block is held back.
		return cipher.update(in, offset, len, out, outOffset);
	}

	public byte[] transformFinalBlock(byte[] in, int offset, int len) throws Exception {
		// This is the last call of a pass; whether another pass may follow depends on canReuse.
		return cipher.doFinal(in, offset, len);
	}

	/** A JCA cipher returns to its first state after doFinal, unless its IV may not be used twice. */
	public boolean canReuse() {
		return reusable;
	}
}
