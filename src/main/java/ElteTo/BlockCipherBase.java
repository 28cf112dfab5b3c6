/*
 * Builds whole-message encryption and decryption on a one-block transform that a subclass supplies
 * in cryptBlock. encrypt pads the data, then run walks it block by block, putting each block in
 * block and setting encrypting for cryptBlock, and XOR-chaining with the previous ciphertext in
 * CBC. decrypt strips the padding after run. Neither call works until encryptReady or decryptReady
 * is true.
 */
package ElteTo;

import java.util.Arrays;

/**
 * A block cipher run block by block over cryptBlock, in CBC (mode 1) or ECB (mode 2), with PKCS#7
 * padding (2) or none (1).
 */
abstract class BlockCipherBase {

	protected boolean encryptReady;
	protected boolean decryptReady;
	/** The block that cryptBlock transforms in place. */
	protected byte[] block;
	/** Whether cryptBlock is to encrypt or decrypt. */
	protected boolean encrypting;

	private final byte[] iv;
	private final int blockSize;
	private final int cipherMode;
	private final int paddingMode;

	protected BlockCipherBase(byte[] iv, int blockSize, int keySize, int cipherMode, int feedbackMode, int paddingMode) {
		// A null IV becomes a block of zero bytes of the block size.
		this.iv = iv == null ? new byte[blockSize] : iv;
		this.blockSize = blockSize;
		this.cipherMode = cipherMode;
		this.paddingMode = paddingMode;
	}

	/** Transforms {@link #block} in place. */
	protected abstract void cryptBlock() throws Exception;

	public byte[] encrypt(byte[] data) throws CryptoException {
		if (!encryptReady) {
			throw new CryptoException("The cipher is not ready to encrypt.");
		}
		// With 16-byte blocks, 20 bytes get 12 bytes of value 12 (32 in all), and 32 bytes get a
		// whole extra block of 16s, so decrypt always finds padding.
		int pad = paddingMode == 2 ? blockSize - data.length % blockSize : 0;
		byte[] out = Arrays.copyOf(data, data.length + pad);
		Arrays.fill(out, data.length, out.length, (byte) pad);
		return run(out, true);
	}

	public byte[] decrypt(byte[] data) throws CryptoException {
		if (!decryptReady) {
			throw new CryptoException("The cipher is not ready to decrypt.");
		}
		byte[] out = run(data.clone(), false);
		if (paddingMode != 2) {
			return out;
		}
		// The last byte says how many bytes to strip, and an empty result gives 0, which is
		// refused.
		int pad = out.length == 0 ? 0 : out[out.length - 1] & 0xff;
		if (pad < 1 || pad > blockSize) {
			throw new CryptoException("Invalid padding.");
		}
		return Arrays.copyOf(out, out.length - pad);
	}

	private byte[] run(byte[] data, boolean encrypt) throws CryptoException {
		if (data.length % blockSize != 0) {
			throw new CryptoException("The data is not a whole number of blocks.");
		}
		encrypting = encrypt;
		// Chaining starts from a copy, so the IV is the same for every call.
		byte[] chain = iv.clone();
		for (int off = 0; off < data.length; off += blockSize) {
			block = Arrays.copyOfRange(data, off, off + blockSize);
			// Keeps the ciphertext as it came in, because when decrypting, the next block chains
			// on it and not on the plaintext.
			byte[] in = block.clone();
			boolean cbc = cipherMode == 1;
			for (int i = 0; cbc && encrypt && i < blockSize; i++) {
				block[i] ^= chain[i];
			}
			try {
				cryptBlock();
			} catch (Exception e) {
				throw new CryptoException(e.getMessage());
			}
			for (int i = 0; cbc && !encrypt && i < blockSize; i++) {
				block[i] ^= chain[i];
			}
			System.arraycopy(block, 0, data, off, blockSize);
			// Each pass makes a new block array, so chain keeps this block's ciphertext while the
			// next block is built.
			chain = encrypt ? block : in;
		}
		return data;
	}
}
