package ElteTo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Streams bytes pulled from a ChunkSource through a fixed 131072-byte buffer; pos..limit marks the
 * unread part of chunk.
 */
class SourceInputStream extends InputStream
{
	private ChunkSource source;
	private TextValue pending = new TextValue();
	private byte[] chunk = new byte[131072];
	private int pos, limit;

	SourceInputStream(ChunkSource source)
	{
		this.pos = 0;
		this.limit = 0;
		this.source = source;
	}

	public int read() throws IOException
	{
		if (pos >= limit) {
			fill();
			// fill leaves limit at 0 only when the source produced nothing, so that is end of
			// stream.
			if (limit == 0) return -1;
		}

		// Masking turns the signed byte into 0..255 so it can't collide with -1.
		return chunk[pos++] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		// A zero-length read returns 0. The first byte goes through read() so a stream already at
		// its end returns -1 rather than 0.
		if (len == 0) return 0;
		int c1 = read();
		if (c1 == -1) return c1;

		b[off] = (byte)c1;

		int bGot = 1;
		for (len--; len > 0; ) {
			if (pos >= limit) {
				fill();
				// Returns a short count once the source runs dry; the next call will then report
				// -1.
				if (limit == 0) return bGot;
			}

			int min = len < (limit - pos) ? len : (limit - pos);
			System.arraycopy(chunk, pos, b, off + bGot, min);
			len -= min;
			pos += min;
			bGot += min;
		}

		return bGot;
	}

	public int available() throws IOException
	{
		// the number of buffered bytes is not reported
		return 0;
	}

	void fill()
	{
		pos = 0;
		limit = 0;

		// Asks the source for more only after the leftover text is used up, so data longer than
		// one chunk is handed out over several fills.
		if (pending.length() <= 0)
			source.readInto(pending);

		if (pending.length() > 0) {
			limit = pending.length();
			// Caps each fill at the buffer size; with 300000 pending bytes the fills give 131072,
			// 131072, then 37856.
			if (limit >= 131072) limit = 131072;

			System.arraycopy(pending.getBytes(), 0, chunk, 0, limit);
			pending.consume(limit);
		}
	}
}
