package ElteTo;

/**
 * Holds a response header together with its encoded bytes.
 */
class ResponseCodec {
    /** The header instance. */
    public ResponseHeader header = new ResponseHeader();

    /** The encoded bytes. */
    public byte[] payload = GlobalConstants.EMPTY_BYTES;

    /**
     * Runs the header over the given buffer and keeps its bytes.
     * 
     * @param temp
     *            software buffer on which the encoding will take place
     */
    public void encode(final EncodingBuffer temp) {
        // beginResponse() and endResponse() enclose the header's write, the same way the request's
        // writeFlags() and endRequest() do.
        temp.beginResponse();
        header.writeTo(temp);
        // The bytes are captured before endResponse() resets the buffer.
        payload = temp.responseBytes();
        temp.endResponse();
    }
}
