package ElteTo;

/**
 * Holds a response header together with its encoded bytes.
 */
class ResponseCodec {
    /** The header instance. */
    public jm header = new jm();

    /** The encoded bytes. */
    public byte[] payload = GlobalConstants.EMPTY_BYTES;

    /**
     * Runs the header over the given buffer and keeps its bytes.
     * 
     * @param temp
     *            software buffer on which the encoding will take place
     */
    public void encode(final uo temp) {
        // k() and l() enclose the header's write, the same way the request's a() and j() do.
        temp.k();
        header.a(temp);
        // The bytes are captured before l() resets the buffer.
        payload = temp.q();
        temp.l();
    }
}
