/*
 * Declares a block transform that update feeds piece by piece into a caller's buffer and doFinal
 * ends.
 */
package ElteTo;

/**
 * A transform over blocks of bytes.
 */
interface ByteTransform {

	boolean supportsStreaming();

	int getInputBlockSize();

	int getOutputBlockSize();

	int update(byte[] b, int i, int len, byte[] outBuffer, int outOffset) throws CryptoException;

	byte[] doFinal(byte[] b, int i, int len) throws CryptoException;
}
