package ElteTo;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Writes rows of text as CSV lines to a stream: a value with a comma, a quote or a line break is
 * quoted, its quotes doubled; null is written as nothing.
 */
public class SqlWriter {

	private final OutputStream out;

	public SqlWriter(OutputStream out) {
		this.out = out;
	}

	/** A writer of statements as SQL text (write(SqlStatement)). */
	public SqlWriter() {
		this(null);
	}

	public String write(SqlStatement statement) {
		return statement.toString();
	}

	public void writeRow(List<?> values) throws SqlException {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			// Null and an empty string both write as an empty field, so they cannot be told apart.
			String v = values.get(i) == null ? "" : values.get(i).toString();
			// (?s) lets . match line breaks, so a value with a break anywhere is still found and
			// quoted.
			if (v.matches("(?s).*[,\"\r\n].*")) {
				v = "\"" + v.replace("\"", "\"\"") + "\"";
			}
			line.append(i > 0 ? "," : "").append(v);
		}
		try {
			// Each row ends with CRLF whatever the platform; an IOException is rethrown through
			// Exceptions.wrap.
			out.write(line.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw Exceptions.wrap(e);
		}
	}
}
