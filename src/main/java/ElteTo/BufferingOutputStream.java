/*
 * Collects written bytes in a buffer and hands them to a chunk sink once 131072 bytes (128 KiB) or
 * more have built up, and also on flush. Close flushes any remaining bytes, then passes the
 * emptied buffer to the sink once more.
 */
package ElteTo;

import java.io.IOException;
import java.io.OutputStream;

class BufferingOutputStream extends OutputStream {
    private ChunkSink sink;
    private TextValue buffer = new TextValue();

    BufferingOutputStream(ChunkSink dataSink) {
        this.sink = dataSink;
    }

    @Override
    public void write(int byteVal) throws IOException {
        this.buffer.appendByte((byte) byteVal);
        // hand the buffer on once 128 KiB have collected
        if (this.buffer.length() >= 131072) {
            flush();
        }
    }

    @Override
    public void write(byte[] data, int offset, int len) throws IOException {
        // Only the requested range is copied in, and the size check runs afterwards, so one large
        // write can leave a chunk well above 131072 bytes.
        this.buffer.appendBytes(DnsUtil.copyRange(data, offset, len), len);
        if (this.buffer.length() >= 131072) {
            flush();
        }
    }

    @Override
    public void flush() throws IOException {
        if (this.buffer.length() > 0) {
            this.sink.writeChunk(this.buffer);
            // Clearing after the hand-off lets the same buffer object be reused for later writes.
            this.buffer.clear();
        }
    }

    @Override
    public void close() throws IOException {
        flush();
        this.buffer.clear();
        // the emptied buffer is passed on once more after the final flush
        this.sink.writeChunk(this.buffer);
    }
}
