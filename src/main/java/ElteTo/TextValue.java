package ElteTo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte buffer that also reads and writes its bytes as UTF-8 text.
 */
class TextValue {

	private byte[] buf;
	private int len;

	TextValue() {
		this(32);
	}

	TextValue(int capacity) {
		// At least 16 bytes, so doubling always grows the buffer.
		buf = new byte[Math.max(capacity, 16)];
	}

	private void ensure(int extra) {
		if (len + extra > buf.length) {
			// Grows to the larger of double the size and the need; 32 bytes, len 10, 40 more give
			// 64.
			buf = Arrays.copyOf(buf, Math.max(buf.length * 2, len + extra));
		}
	}

	public void appendBytes(byte[] b) {
		appendBytes(b, 0, b.length);
	}

	/** Appends the first n bytes of b. */
	public void appendBytes(byte[] b, int n) {
		appendBytes(b, 0, n);
	}

	public void appendBytes(byte[] b, int offset, int n) {
		ensure(n);
		System.arraycopy(b, offset, buf, len, n);
		len += n;
	}

	public void appendByte(byte b) {
		ensure(1);
		buf[len++] = b;
	}

	public void appendText(String text) {
		appendBytes(text.getBytes(StandardCharsets.UTF_8));
	}

	public void appendInt(int value) {
		appendText(Integer.toString(value));
	}

	/** Replaces the content with the bytes. */
	public void assign(byte[] b) {
		setBytes(b, b.length);
	}

	/** Replaces the content with the first n bytes of b. */
	public void setBytes(byte[] b, int n) {
		clear();
		appendBytes(b, n);
	}

	public byte[] getBytes() {
		// A copy of exactly len bytes; the buffer itself is never handed out.
		return Arrays.copyOf(buf, len);
	}

	public int length() {
		return len;
	}

	public String getString() {
		// Invalid UTF-8 is replaced with the replacement character, not thrown.
		return new String(buf, 0, len, StandardCharsets.UTF_8);
	}

	/** The bytes as UTF-8 text. */
	@Override
	public String toString() {
		return getString();
	}

	public void clear() {
		// Keeps the buffer; only the length resets.
		len = 0;
	}

	/** Replaces the content with the text. */
	public void set(String text) {
		clear();
		appendText(text);
	}

	/** The content as text. */
	public String value() {
		return getString();
	}

	/** Whether the content is this text. */
	public boolean equals(String text) {
		// An overload taking a String; it does not override Object.equals.
		return getString().equals(text);
	}

	public boolean endsWith(String text) {
		return getString().endsWith(text);
	}

	public boolean contains(String text) {
		return getString().contains(text);
	}

	/**
	 * The index counts characters of the text, not bytes; with multi-byte UTF-8 the two differ.
	 */
	public int indexOf(char c) {
		return getString().indexOf(c);
	}

	/** The text from the index on. */
	public String substring(int from) {
		// from counts characters, as indexOf does, not bytes.
		return getString().substring(from);
	}

	/** Keeps the text from start up to, not including, end. */
	public void keepRange(int start, int end) {
		set(getString().substring(start, end));
	}

	public void trim() {
		set(getString().trim());
	}

	/** Trims the text and turns back slashes into slashes. */
	public void normalize() {
		set(getString().trim().replace('\\', '/'));
	}

	public void appendChar(char c) {
		appendText(String.valueOf(c));
	}

	public void appendLong(long value) {
		appendText(Long.toString(value));
	}

	/** Appends the text URL-encoded, spaces as %20. */
	public void appendEncoded(String text) {
		// URLEncoder writes a space as +, and a literal + is already %2B, so the replacement
		// touches only spaces.
		appendText(java.net.URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20"));
	}

	/** Decodes the URL-encoded content. */
	public void urlDecode() {
		set(java.net.URLDecoder.decode(getString(), StandardCharsets.UTF_8));
	}

	/** Replaces the content with the pattern, %s marking each argument. */
	public void format(String pattern, Object[] args) {
		set(String.format(pattern, args));
	}

	/** Removes the first n bytes. */
	public void consume(int n) {
		// n counts bytes and must lie from 0 to len.
		System.arraycopy(buf, n, buf, 0, len - n);
		len -= n;
	}
}
