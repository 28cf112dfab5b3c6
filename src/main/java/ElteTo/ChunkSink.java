package ElteTo;

/**
 * Takes the bytes of an output stream chunk by chunk; an empty chunk ends the stream.
 */
interface ChunkSink {

	/**
	 * An empty chunk must come last, or the stream does not end.
	 */
	void writeChunk(TextValue chunk) throws java.io.IOException;
}
