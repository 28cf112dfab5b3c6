/*
 * Tests the file share client: its config properties, chunked uploads to a local share server, and
 * how ContentTypeInfo reads charset and encoding. The upload test opens the server in
 * try-with-resources so it is closed at the end, and each client uploads to its port on the
 * loopback address. Progress events are captured through a proxy listener.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.Test;

class FileServiceClientTest {

	/**
	 * The account key is Base64 text, the form AccessKey is given in.
	 */
	static final String KEY = Base64.getEncoder().encodeToString("the account key".getBytes());

	@Test
	void propertiesKeepTheirRules() {
		FileServiceClient client = new FileServiceClient(null, null);
		assertEquals("2022-11-02", client.config("APIVersion"));
		// A trailing slash on Endpoint is dropped.
		client.config("Endpoint=files.example.net/");
		assertEquals("files.example.net", client.config("Endpoint"));
		client.config("MaxResults=5000");
		// MaxResults 0 is rejected with code 202, while 5000 was taken.
		assertEquals(202, assertThrows(DnsException.class, () -> client.config("MaxResults=0")).getCode());
		client.config("OAuthProfile=shares");
		assertEquals("shares", client.config("OAuthProfile"));
		// OAuthProfile accepts shares but not disks, again with code 202.
		assertEquals(202, assertThrows(DnsException.class, () -> client.config("OAuthProfile=disks")).getCode());
		client.config("Account=acct");
		client.config("AccessKey=" + KEY);
		assertEquals("acct", client.config("Account"));
	}

	@Test
	void uploadsInSignedRangesAndMapsErrors() throws Exception {
		// The server gets port 0, the account, the key and a SAS token; the port it listens on is
		// read back with getPort.
		try (FileShareStandIn share = new FileShareStandIn(0, "acct", KEY, "sv=2022-11-02&sig=s3cret")) {
			List<String> progress = new ArrayList<>();
			ProgressListener listener = (ProgressListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] {ProgressListener.class}, (p, m, a) -> {
						// Records the method name with its second and third arguments, the bytes
						// sent so far and the total.
						progress.add(m.getName() + " " + a[1] + "/" + a[2]);
						return null;
					});
			FileServiceClient client = new FileServiceClient(listener, null);
			client.config("Account=acct");
			client.config("AccessKey=" + KEY);
			// With 1024-byte chunks the 3000 bytes go up as ranges ending at 1024, 2048 and 3000,
			// one progress event each.
			client.chunkSize = 1024;
			byte[] data = new byte[3000];
			for (int i = 0; i < data.length; i++) {
				// Varied byte values, so a range written at the wrong offset would change the
				// stored file.
				data[i] = (byte) (i * 7);
			}
			String url = "http://127.0.0.1:" + share.getPort() + "/share/dir/file.bin";
			client.putFile(url, new ByteArrayInputStream(data), data.length);
			assertArrayEquals(data, share.files.get("/share/dir/file.bin"));
			assertEquals(List.of("onProgress 1024/3000", "onProgress 2048/3000", "onProgress 3000/3000"), progress);
			// The last string to sign starts with the PUT verb and ends with the resource
			// /acct/share/dir/file.bin and comp:range.
			assertTrue(client.config("LastStringToSign").startsWith("PUT\n"));
			assertTrue(client.config("LastStringToSign").endsWith("/acct/share/dir/file.bin\ncomp:range"));

			FileServiceClient wrongKey = new FileServiceClient(null, null);
			wrongKey.config("Account=acct");
			wrongKey.config("AccessKey=" + Base64.getEncoder().encodeToString("other".getBytes()));
			// A key that differs from the server's is refused with code 603 and the
			// AuthenticationFailed error text.
			DnsException denied = assertThrows(DnsException.class, () -> wrongKey.putFile(url, new ByteArrayInputStream(data), 3000));
			assertEquals(603, denied.getCode());
			assertTrue(denied.getMessage().contains("AuthenticationFailed"));
			DnsException missing = assertThrows(DnsException.class,
					() -> client.putFile("http://127.0.0.1:" + share.getPort() + "/other/f", new ByteArrayInputStream(data), 3000));
			// A share the server does not hold gives code 600 and ShareNotFound.
			assertEquals(600, missing.getCode());
			assertTrue(missing.getMessage().contains("ShareNotFound"));

			FileServiceClient withSas = new FileServiceClient(null, null);
			// A client with only a shared access signature, and no account or key, can still
			// upload.
			withSas.config("SharedAccessSignature=sv=2022-11-02&sig=s3cret");
			withSas.putFile("http://127.0.0.1:" + share.getPort() + "/share/sas.txt", new ByteArrayInputStream("by sas".getBytes()), 6);
			assertEquals("by sas", new String(share.files.get("/share/sas.txt")));
		}
	}

	@Test
	void contentTypeInfoReadsTheResponse() {
		HttpComponent connection = new HttpComponent(null, null);
		connection.setUrl("https://example.org:8443/a/b");
		HttpRequest request = new HttpRequest();
		request.headers.set("Content-Type", "text/plain; charset=us-ascii");
		HttpResponse response = new HttpResponse();
		response.headers.set("Content-Type", "text/xml; charset=UTF-16");
		response.headers.set("Content-Transfer-Encoding", "7bit");
		// The charset comes from the response Content-Type, not the request one.
		ContentTypeInfo info = new ContentTypeInfo(new RequestContext(connection), request, "", new ContentPath("text/xml"),
				response.headers, response);
		assertEquals(java.nio.charset.StandardCharsets.UTF_16, info.getCharset());
		assertEquals(16, info.getCharsetBits());
		assertEquals(7, info.getEncodingBits());
		// The headers are read on each call, so dropping the charset parameter switches to
		// CharsetMapping.DEFAULT and 8 bits.
		response.headers.set("Content-Type", "text/xml");
		assertEquals(CharsetMapping.DEFAULT, info.getCharset());
		assertEquals(8, info.getCharsetBits());
	}
}
