/*
 * Tests stream and threading helpers: an output stream that hands buffered bytes to a callback, an
 * input stream that pulls from one, fixed-size chunking of fed bytes, and appending to a binary
 * column. It also covers a bounded page queue between producer and consumer threads, a deferred
 * call that signals its lock object, and a socket stream echoed back over loopback. Each test
 * drives its helper through a normal case and then edges such as close, end of input, timeout,
 * cancel or a throwing call.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class StreamsTest {

	@Test
	void streamAdaptersPassBytesThrough() throws Exception {
		List<String> chunks = new ArrayList<>();
		BufferingOutputStream out = new BufferingOutputStream(chunk -> chunks.add(chunk.getString()));
		// Only the five bytes from offset 2 are written, then '!' is added.
		out.write("xxhello".getBytes(), 2, 5);
		out.write('!');
		// close hands over the buffered "hello!" as one chunk, followed by an empty chunk.
		out.close();
		assertEquals(Arrays.asList("hello!", ""), chunks);

		byte[] big = new byte[300000];
		Arrays.fill(big, (byte) 'z');
		boolean[] given = {false};
		// The callback adds all 300000 bytes on the first pull and nothing afterwards, which ends
		// the stream.
		InputStream in = new SourceInputStream(chunk -> {
			if (!given[0]) {
				chunk.appendBytes(big);
				given[0] = true;
			}
		});
		byte[] b = new byte[200000];
		// Asking for zero bytes returns 0 without reaching the end; then come 200000 bytes, the
		// remaining 100000, and -1.
		assertEquals(0, in.read(b, 0, 0));
		assertEquals(200000, in.readNBytes(b, 0, 200000));
		assertEquals(100000, in.readAllBytes().length);
		assertEquals(-1, in.read());

		List<String> pieces = new ArrayList<>();
		ChunkedInput input = new ChunkedInput() {
			@Override
			public void onChunk(byte[] buf, int offset, int len) {
				pieces.add(new String(buf, offset, len));
			}
		};
		// With setRemaining(3), six bytes fed from offset 2 arrive as two calls of three, and all
		// six are reported consumed.
		input.setRemaining(3);
		assertEquals(6, input.feed("XXabcdef".getBytes(), 2, 6));
		assertEquals(Arrays.asList("abc", "def"), pieces);

		BinaryColumn column = new BinaryColumn();
		column.setBytes("ab".getBytes());
		// The true argument makes writes append to the bytes already in the column, giving abcd.
		OutputStream blob = new ByteArrayStreamWriter(column, true);
		blob.write("cd".getBytes());
		blob.close();
		// A second close is allowed, but writing after close throws IOException.
		blob.close();
		assertEquals("abcd", new String(column.getBytes()));
		assertThrows(java.io.IOException.class, () -> blob.write(1));
	}

	@Test
	void pagesPassBetweenThreadsUntilFinished() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		ServiceContext context = CursorsTest.context(Map.of(), new DriverLogger(new PrintStream(log, true), 5));
		// Room for one page; the producer pushes three and then calls finish.
		PageBuffer buffer = new PageBuffer(1, context);
		Thread producer = new Thread(() -> {
			for (int i = 0; i < 3; i++) {
				buffer.addPage(new ArrayList<>(List.of(new DataRow())));
			}
			buffer.finish();
		});
		producer.start();
		// with room for one page the producer stops at the second until a page is taken
		for (int i = 0; i < 500 && !log.toString().contains("suspend"); i++) {
			Thread.sleep(10);
		}
		int pages = 0;
		// The loop ends at the first null, after all three pages.
		while (buffer.pollPage(5000) != null) {
			pages++;
		}
		producer.join(5000);
		assertEquals(3, pages);
		// Once finished and drained, awaitPage reports false.
		assertFalse(buffer.awaitPage(10));
		// The log shows the producer suspended with one of one pages in use.
		assertTrue(log.toString().contains("[BUFFER] [Download suspend] 1/1(pages)"));

		PageBuffer idle = new PageBuffer(0, context);
		// With nothing added, pollPage throws after its 50 ms wait instead of returning null.
		SqlException timeout = assertThrows(SqlException.class, () -> idle.pollPage(50));
		assertEquals(327681, timeout.getErrorCode());
		// After cancel, addPage refuses pages and pollPage returns null instead of throwing.
		idle.cancel();
		assertFalse(idle.addPage(new ArrayList<>()));
		assertNull(idle.pollPage(50));
	}

	@Test
	void deferredCallSignalsEvenWhenTheCallThrows() throws Exception {
		Object resource = new Object();
		List<String> calls = new ArrayList<>();
		CallTarget target = new CallTarget() {
			public void indexOp(int index) {
				calls.add("index " + index);
			}
			public void namedOp(String path, String mode, boolean flag, long offset, String label) {
				throw new IllegalStateException(path);
			}
			public void dataOp(int index, long length, byte[] data) {
			}
			public void indexOpAlt(int index) {
			}
		};
		DeferredCall call = new DeferredCall(target, resource);
		call.deferIndexOp(1);
		// A second deferred index operation replaces the first, so only index 2 runs.
		call.deferIndexOp(2);
		call.run();
		assertEquals(List.of("index 2"), calls);
		call.deferNamedOp("p", "m", true, 0, "l");
		assertFalse(call.isIdle());
		// The test holds the resource's lock before starting the runner, so the runner can signal
		// it only once the test is waiting. run must notify even though namedOp throws, or wait
		// lasts the full five seconds and the four-second check fails.
		synchronized (resource) {
			Thread runner = new Thread(() -> {
				try {
					call.run();
				} catch (IllegalStateException expected) {
				}
			});
			runner.start();
			long t0 = System.nanoTime();
			resource.wait(5000);
			assertTrue(System.nanoTime() - t0 < TimeUnit.SECONDS.toNanos(4));
		}
		// The throwing call still leaves the object idle.
		assertTrue(call.isIdle());
	}

	@Test
	void bufferedStreamWritesAndReadsOverLoopback() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			// Accepts one connection and writes back everything it reads.
			Thread echo = new Thread(() -> {
				try (Socket s = server.accept()) {
					s.getInputStream().transferTo(s.getOutputStream());
				} catch (Exception e) {
				}
			});
			echo.start();
			LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
			List<Boolean> writable = new ArrayList<>();
			BufferedStream stream = new BufferedStream(null, new Object()) {
				@Override
				protected void onWritable(boolean flushed) {
					writable.add(flushed);
				}

				@Override
				protected void onReadable(byte[] bytes) {
					received.add(new String(bytes));
				}
			};
			// Bytes pushed before connect are dropped, so the write queue stays empty.
			stream.pushBytes("dropped".getBytes());
			assertTrue(stream.isWriteEmpty());
			stream.connect("127.0.0.1", server.getLocalPort());
			stream.pushBytes("ping ".getBytes());
			stream.pushBytes("pong".getBytes());
			assertFalse(stream.isWriteEmpty());
			// flushBoth sends the queued bytes and empties the queue.
			stream.flushBoth();
			assertTrue(stream.isWriteEmpty());
			StringBuilder got = new StringBuilder();
			// The echo may arrive in several reads, so pieces are gathered until all nine
			// characters are in.
			while (got.length() < 9) {
				got.append(received.poll(5, TimeUnit.SECONDS));
			}
			assertEquals("ping pong", got.toString());
			// Every writable callback reported a flush.
			assertTrue(writable.stream().allMatch(w -> w));
			stream.reset();
		}
	}
}
