package ElteTo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Abstract base class for processors that consume bytes and compute a result
 * from them. The transform methods hand the input back unchanged.
 */
abstract class ByteProcessor implements ByteTransform {
    
    /** Counter returned by {@link #getCount()}. */
    protected int count = 0;
    
    /** Result of the last completed run. */
    protected byte[] output = new byte[0];

    @Override
    public boolean supportsStreaming() {
        return true;
    }

    @Override
    public int getInputBlockSize() {
        // Zero block size means any length is accepted.
        return 0;
    }

    @Override
    public int getOutputBlockSize() {
        return 0;
    }

    /**
     * Returns the counter of this processor.
     *
     * @return the counter value
     */
    public int getCount() {
        return count;
    }

    /**
     * Returns the result of the last completed run.
     *
     * @return the output byte array
     */
    public byte[] getOutput() {
        return output;
    }

    /**
     * Feeds a range of bytes into the processor and copies it unchanged to the
     * output buffer, if one is given.
     *
     * @param b the input byte array
     * @param i the offset where the input starts
     * @param len the number of bytes to process
     * @param outBuffer the output buffer, or null
     * @param outOffset the offset in the output buffer
     * @return the number of bytes produced in the output buffer
     * @throws CryptoException if processing fails
     */
    @Override
    public int update(byte[] b, int i, int len, byte[] outBuffer, int outOffset) throws CryptoException {
        // The state is updated before the copy, so outBuffer may be the same array as b.
        updateChunk(b, i, len);
        // copy the input unchanged to the output buffer
        if (outBuffer != null) {
            // outBuffer needs len free bytes from outOffset.
            System.arraycopy(b, i, outBuffer, outOffset, len);
        }
        return len;
    }

    /**
     * Feeds a range of bytes into the processor, completes the result and
     * returns a copy of the input range.
     *
     * @param b the input byte array
     * @param i the offset where the input starts
     * @param len the number of bytes to process
     * @return a copy of the input bytes
     * @throws CryptoException if processing fails
     */
    @Override
    public byte[] doFinal(byte[] b, int i, int len) throws CryptoException {
        updateChunk(b, i, len);
        // Only the result of this call is kept in output; the input copy is what is returned.
        output = finishChunk();

        byte[] copy = new byte[len];
        System.arraycopy(b, i, copy, 0, len);
        return copy;
    }

    /**
     * Prepares the processor for a new run; called before any input is fed.
     *
     * @throws CryptoException if preparation fails
     */
    public abstract void prepareRun() throws CryptoException;

    /**
     * Processes the entire input byte array.
     *
     * @param b the input byte array to process
     * @return the processed output byte array
     * @throws CryptoException if processing fails
     */
    public byte[] processAll(byte[] b) throws CryptoException {
        return processRange(b, 0, b.length);
    }

    /**
     * Processes a range of the input byte array.
     *
     * @param b the input byte array
     * @param start the starting index (inclusive)
     * @param len the number of bytes to process
     * @return the processed output byte array
     * @throws CryptoException if processing fails
     */
    public byte[] processRange(byte[] b, int start, int len) throws CryptoException {
        prepareRun();
        updateChunk(b, start, len);
        output = finishChunk();
        // A clone is returned so callers cannot change output.
        return (byte[]) output.clone();
    }

    /**
     * Processes data from an input stream.
     *
     * @param in the input stream to read from
     * @return the processed output byte array
     * @throws CryptoException if processing fails
     * @throws IOException if an I/O error occurs reading from the stream
     */
    public byte[] processStream(InputStream in) throws CryptoException, IOException {
        prepareRun();

        // Read the input in chunks
        byte[] buffer = new byte[32768];
        // totalProcessed is never updated.
        int totalProcessed = 0;
        int bytesRead;
        // Stops on -1 at end of stream and also on a read of 0.
        while ((bytesRead = in.read(buffer, 0, buffer.length)) > 0) {
            updateChunk(buffer, 0, bytesRead);
        }

        output = finishChunk();
        return (byte[]) output.clone();
    }

    /**
     * Updates the internal state with an input chunk.
     *
     * @param b the input byte array
     * @param i the starting index
     * @param len the number of bytes to process
     * @throws CryptoException if processing fails
     */
    protected abstract void updateChunk(byte[] b, int i, int len) throws CryptoException;

    /**
     * Completes the computation and returns its result.
     *
     * @return the result byte array
     * @throws CryptoException if completion fails
     */
    protected abstract byte[] finishChunk() throws CryptoException;
}
