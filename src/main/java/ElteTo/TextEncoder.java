package ElteTo;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Encodes text in a charset through a buffer of a fixed number of characters, handing the bytes to
 * a sink each time the buffer fills and on flush.
 */
public class TextEncoder {

	private final CharsetEncoder encoder;
	private final CharBuffer chars;
	private final ByteSink sink;

	public TextEncoder(int size, Charset charset, ByteSink sink) {
		this.encoder = charset.newEncoder();
		this.chars = CharBuffer.allocate(size);
		this.sink = sink;
	}

	public void append(String text) {
		for (int i = 0; i < text.length();) {
			int n = Math.min(chars.remaining(), text.length() - i);
			chars.put(text, i, i + n);
			i += n;
			// Encodes only when the buffer is full; the rest waits for flush.
			if (!chars.hasRemaining()) {
				encode(false);
			}
		}
	}

	public void flush() {
		encode(true);
		sink.flush();
	}

	private void encode(boolean end) {
		chars.flip();
		// maxBytesPerChar bounds the output, plus 4 for the flush; 1024 chars of UTF-8 at 3 bytes
		// each give 3076.
		ByteBuffer bytes = ByteBuffer.allocate((int) (chars.remaining() * encoder.maxBytesPerChar()) + 4);
		encoder.encode(chars, bytes, end);
		if (end) {
			encoder.flush(bytes);
			// Reset so that the encoder can take new text after a flush.
			encoder.reset();
		}
		// compact keeps chars the encoder left, such as half a surrogate pair, for the next call.
		chars.compact();
		sink.writeBytes(bytes.array(), 0, bytes.position());
	}
}
