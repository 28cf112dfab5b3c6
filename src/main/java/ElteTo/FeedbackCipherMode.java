/*
 * Computes a digest by pushing data through a block cipher engine one block at a time. Input is
 * gathered in a one-block buffer, and every full block except the last goes through
 * transformBlock. finishChunk hands the last, possibly full, block to transformFinalBlock, which
 * gives the result. prepareRun clears the buffer and rebuilds the engine when needed; the
 * constructor and finishChunk both call it, so one object serves many runs.
 */
package ElteTo;

/**
 * Digest computed by running the data through a block cipher in feedback mode.
 */
public class FeedbackCipherMode extends ByteProcessor {
  /**
   * One block of pending input. It also receives the output of each intermediate transformBlock,
   * which the next input then overwrites.
   */
  private byte[] buffer;
  private int bufferPos;
  private SymmetricAlgorithm cipher;
  private CipherTransform engine;

  private byte[] key;
  private byte[] iv;

  private FeedbackCipherMode() {
  }

  public FeedbackCipherMode(SymmetricAlgorithm cipher,
      byte[] key) throws CryptoException {
    // Defaults: an all-zero starter value of one block, count set to half the block size in bits
    // (64 for a 128-bit cipher), and feedback size 3.
    this(cipher, key, new byte[cipher.getBlockSizeBits() / 8], cipher.getBlockSizeBits() / 2,
    3);
  }

  public FeedbackCipherMode(SymmetricAlgorithm cipher,
      byte[] key, byte[] starterValue, int count, int feedbackSize)
      throws CryptoException {

    this.count = count;
    this.cipher = cipher;
    this.cipher.setMode(1);
    this.cipher.setFeedbackSize(feedbackSize);

    this.key = key;
    this.iv = starterValue;

    this.buffer = new byte[cipher.getBlockSizeBits() / 8];

    prepareRun();
  }

  @Override
  public void prepareRun() throws CryptoException {
    bufferPos = 0;

    for (int i = 0, len = buffer.length; i < len; i++) {
      buffer[i] = 0;
    }

    // A new engine is built from key and iv only on first use or when canReuse reports false.
    if (engine == null || !engine.canReuse()) {
      engine = cipher.createTransform(key, iv);
    }
  }

  public void writeByte(byte b) throws CryptoException {
    // A full buffer is transformed only when one more byte arrives, so the last block always stays
    // buffered for finishChunk.
    if (bufferPos == buffer.length) {
      try {
        engine.transformBlock(buffer, 0, buffer.length, buffer,
            0);
      } catch (Exception ex) {
        throw new CryptoException(ex.toString());
      }

      bufferPos = 0;
    }

    buffer[bufferPos++] = b;
  }

  @Override
  protected void updateChunk(byte[] data, int pos, int len) throws CryptoException {
    int blockSize = buffer.length;
    int remaining = blockSize - bufferPos;

    if (len > remaining) {
      System.arraycopy(data, pos, buffer, bufferPos,
          remaining);

      try {
        engine.transformBlock(buffer, 0, blockSize, buffer, 0);
      } catch (Exception ex) {
        throw new CryptoException(ex.toString());
      }

      bufferPos = 0;

      len -= remaining;
      pos += remaining;

      // The test is strictly greater, so a final full block stays behind. For block 16, bufferPos
      // 10 and len 40, it works out as: fill 6, len 34; loop 34 to 18 to 2; copy 2, bufferPos 2.
      while (len > blockSize) {
        try {
          engine.transformBlock(data, pos, blockSize, buffer,
              0);
        } catch (Exception ex) {
          throw new CryptoException(ex.toString());
        }

        len -= blockSize;
        pos += blockSize;
      }
    }

    System.arraycopy(data, pos, buffer, bufferPos,
        len);

    bufferPos += len;
  }

  @Override
  protected byte[] finishChunk() throws CryptoException {
    byte[] result;

    try {
      result = engine.transformFinalBlock(buffer, 0, bufferPos);
    } catch (Exception ex) {
      throw new CryptoException(ex.toString());
    }

    // When the last block was full, the result is cut to one block, for example 16 bytes for a
    // 128-bit cipher.
    if (bufferPos == cipher.getBlockSizeBits() / 8) {
      byte[] newResult = new byte[cipher.getBlockSizeBits() / 8];
      System.arraycopy(result, 0, newResult, 0,
          newResult.length);
      result = newResult;
    }

    prepareRun();

    return result;
  }

}
