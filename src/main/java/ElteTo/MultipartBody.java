package ElteTo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A multipart/form-data body of fields and files.
 */
public class MultipartBody {

	/** A part: its name, its file name for a file, and its data. */
	public static class Part {
		private final Object data;
		private String name;
		private String fileName;

		Part(Object data) {
			this.data = data;
		}

		public Part withName(String name) {
			this.name = name;
			return this;
		}

		public Part withName(String name, String fileName) {
			this.name = name;
			this.fileName = fileName;
			return this;
		}

		/**
		 * Data is read in this order: raw bytes, a stream read to its end, a file path (only for a
		 * part with a file name), and otherwise the text of the value in UTF-8.
		 */
		byte[] bytes() throws Exception {
			if (data instanceof byte[]) {
				return (byte[]) data;
			}
			if (data instanceof InputStream) {
				return ((InputStream) data).readAllBytes();
			}
			if (fileName != null && data instanceof String) {
				try (FileInputStream in = new FileInputStream((String) data)) {
					return in.readAllBytes();
				}
			}
			return String.valueOf(data).getBytes(StandardCharsets.UTF_8);
		}
	}

	private final List<Part> parts = new ArrayList<>();
	/**
	 * A random boundary per body, so part contents are unlikely to contain it.
	 */
	private final String boundary = "----ElteTo" + UUID.randomUUID().toString().replace("-", "");

	/** A field with the text as its value. */
	public Part addValue(String value) {
		// A null value is sent as an empty field.
		Part p = new Part(value == null ? "" : value);
		parts.add(p);
		return p;
	}

	/** A file read from the path, the stream or the bytes. */
	public Part addFile(Object file) {
		Part p = new Part(file);
		// The empty file name marks this part as a file. Its string data is read as a path, and
		// the part gets a filename header and the octet-stream content type. withName(name,
		// fileName) can replace it.
		p.fileName = "";
		parts.add(p);
		return p;
	}

	/** Puts the body and its content type on the request. */
	public void writeTo(HttpRequest request) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Part p : parts) {
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(p.name).append('"');
			if (p.fileName != null) {
				head.append("; filename=\"").append(p.fileName).append("\"\r\nContent-Type: application/octet-stream");
			}
			out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
			out.write(p.bytes());
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// The closing boundary carries the trailing "--".
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		request.setContentType("multipart/form-data; boundary=" + boundary);
		// The whole body is built in memory before it is set.
		request.setBody(out.toByteArray());
	}
}
