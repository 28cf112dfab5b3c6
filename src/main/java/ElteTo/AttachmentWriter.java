package ElteTo;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Where downloaded data goes: a file at the path, else the stream given, else memory, whose
 * content is then given as base64 text. A file that exists is replaced only with the Overwrite
 * option. While kept open (setKeepOpen(true)) close does nothing, so parts downloaded one by one
 * go to one archive.
 */
public class AttachmentWriter {

	private final String path;
	private final OutputStream stream;
	private final DataRow options;
	private OutputStream out;
	private ByteArrayOutputStream memory;
	private boolean keepOpen;

	public AttachmentWriter(String path, OutputStream stream, DataRow options) {
		this.path = path;
		this.stream = stream;
		this.options = options;
	}

	public void setKeepOpen(boolean keepOpen) {
		this.keepOpen = keepOpen;
	}

	public void write(byte[] data) throws SqlException {
		try {
			// The target is chosen on the first write and kept for all later ones.
			if (out == null) {
				// A path takes precedence over a stream, and an empty path counts as none.
				if (!PlatformInfo.isEmpty(path)) {
					// When the options or the Overwrite entry are absent, an existing file is an
					// error.
					if (PlatformInfo.fileExists(path) && !PlatformInfo.toBoolean(options == null ? null : options.get("Overwrite"), false)) {
						throw Exceptions.create(393220, ErrorCategory.SQL, "The file {0} already exists; set Overwrite to replace it.", path);
					}
					out = new FileOutputStream(path);
				} else if (stream != null) {
					out = stream;
				} else {
					// memory is set only here, so getContent is null for a file or a stream.
					out = memory = new ByteArrayOutputStream();
				}
			}
			out.write(data);
		} catch (IOException e) {
			throw Exceptions.wrap(e);
		}
	}

	public void close() throws SqlException {
		// Nothing happens while kept open or before any write.
		if (keepOpen || out == null) {
			return;
		}
		try {
			// A caller's stream is flushed but left open. A file this writer opened is closed.
			if (out == stream) {
				out.flush();
			} else {
				out.close();
			}
		} catch (IOException e) {
			throw Exceptions.wrap(e);
		}
	}

	/** The data written to memory as base64 text; null when it went to a file or a stream. */
	public String getContent() {
		return memory == null ? null : Base64.getEncoder().encodeToString(memory.toByteArray());
	}
}
