package ElteTo;

/**
 * Buffers incoming bytes and hands out chunks of a given length through onChunk once enough data
 * has arrived.
 */
class ChunkedInput {

    private TextValue buf = new TextValue();
    private int payload;
    private int offset;

    public ChunkedInput() {
        this.reset();
    }

    public boolean isComplete() {
        // Complete when no payload length is pending.
        return payload == 0;
    }

    public void reset() {
        buf.clear();
        payload = 0;
        offset = 0;
    }

    public void setRemaining(int length) {
        payload = length;
    }

    public int feed(byte[] src, int i, int n) {
        int read = i;

        // All n bytes from offset i are appended even if more than the pending payload arrives.
        buf.appendBytes(src, i, n);

        while (payload > 0 && n > 0) {
            int available = buf.length() - offset;

            if (payload > available) {
                // Not enough data available, wait for the next round.

                read += n;
                n = 0;
            } else {
                // Bytes of this call that belong to the chunk: n minus those beyond the chunk's
                // end in the buffer.
                int len = n + payload + offset - buf.length();

                read += len;
                n -= len;

                len = payload;
                // Payload is not cleared after a chunk, so the loop continues while n stays
                // positive.
                onChunk(buf.getBytes(), offset, len);

                offset += len;
            }
        }

        return read - i;
    }

    /**
     * Does nothing here; subclasses override it to consume chunks.
     */
    public void onChunk(byte[] buf, int offset, int len) {
    }
}
