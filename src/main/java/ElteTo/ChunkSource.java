package ElteTo;

/**
 * Hands out the bytes of an input stream chunk by chunk; appending nothing ends the stream.
 */
interface ChunkSource {

	/**
	 * The chunk is appended to the caller's value; when nothing is appended, reading stops.
	 */
	void readInto(TextValue chunk);
}
