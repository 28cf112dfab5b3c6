package ElteTo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Circular byte buffer that writes its content to a stream.
 */
public class RingBuffer {

  /**
   * Buffer storage.
   */
  byte[] buffer;

  /**
   * Next write position.
   */
  int writePos;

  /**
   * Buffer size.
   */
  int size = 0;

  /**
   * Start of the data not yet written to the stream.
   */
  int flushPos;

  /**
   * Target stream.
   */
  OutputStream output;

  /**
   * Prepares the buffer, reallocating it when the size changes.
   *
   * @param bufferSize size
   */
  public void reset(final int bufferSize) {
    // The array is reallocated only when none exists or the size changed. A reused array keeps its
    // old bytes, but both positions restart at 0.
    if (buffer == null || size != bufferSize) {
      buffer = new byte[bufferSize];
    }
    size = bufferSize;
    writePos = 0;
    flushPos = 0;
  }

  /**
   * Flushes pending data and switches to a new stream.
   *
   * @param output output
   * @throws IOException ioexception
   */
  public void setOutput(final OutputStream output) throws IOException {
    // Pending bytes go to the old stream before the new one takes over.
    close();
    this.output = output;
  }

  /**
   * Flushes pending data and drops the stream.
   *
   * @throws IOException ioexception
   */
  public void close() throws IOException {
    flush();
    output = null;
  }

  /**
   * Clears the positions unless told to keep them.
   *
   * @param keepPositions true to keep the current positions
   */
  public void clearUnless(final boolean keepPositions) {
    // When not skipping, pending bytes are discarded without being written.
    if (!keepPositions) {
      flushPos = 0;
      writePos = 0;
    }
  }

  /**
   * Writes pending data to the stream.
   *
   * @throws IOException ioexception
   */
  public void flush() throws IOException {
    // Pending data is flushPos up to writePos. The output must be set whenever this is non-zero.
    int len = writePos - flushPos;
    if (len == 0) {
      return;
    }
    output.write(buffer, flushPos, len);
    // Reaching the end wraps writing to 0, which is also where the next pending run starts.
    if (writePos >= size) {
      writePos = 0;
    }
    flushPos = writePos;
  }

  /**
   * Appends len bytes copied from backCount + 1 positions back.
   *
   * @param backCount back count
   * @param len length
   * @throws IOException ioexception
   */
  public void copyBack(final int backCount, final int len)
      throws IOException {
    // The source is backCount + 1 bytes behind, wrapped around the ring. For example, writePos 2,
    // backCount 4 and size 8 give 5. len may exceed the distance, and then freshly copied bytes
    // repeat: backCount 0 and len 3 repeat the last byte three times.
    int bp = writePos - backCount - 1;
    if (bp < 0) {
      bp += size;
    }
    for (int i = len; i != 0; --i) {
      if (bp >= size) {
        bp = 0;
      }
      buffer[writePos++] = buffer[bp++];
      if (writePos >= size) {
        flush();
      }
    }
  }

  /**
   * Appends a byte.
   *
   * @param b byte
   * @throws IOException ioexception
   */
  public void writeByte(final byte b) throws IOException {
    buffer[writePos++] = b;
    if (writePos >= size) {
      flush();
    }
  }

  /**
   * Returns the byte backCount + 1 positions back.
   *
   * @param backCount count
   * @return the byte
   */
  public byte peekBack(final int backCount) {
    // Same arithmetic as copyBack; backCount must be below size.
    int bp = writePos - backCount - 1;
    if (bp < 0) {
      bp += size;
    }
    return buffer[bp];
  }

}
