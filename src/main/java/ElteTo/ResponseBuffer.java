package ElteTo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Collects the body of an answer.
 */
public class ResponseBuffer {

	private final ByteArrayOutputStream data = new ByteArrayOutputStream();

	public void append(byte[] bytes) throws SqlException {
		// Appends the whole array. Null bytes fail on bytes.length.
		data.write(bytes, 0, bytes.length);
	}

	public byte[] getBytes() {
		return data.toByteArray();
	}

	/** The body as UTF-8 text. */
	public String getText() {
		// Decoded afresh on each call. Bytes that are not valid UTF-8 become replacement
		// characters.
		return new String(data.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The same as getText. */
	public String getBody() {
		return getText();
	}
}
