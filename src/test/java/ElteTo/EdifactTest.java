/*
 * Exercises the EDIFACT syntax handling: reading UNA service advice and UNB interchange headers,
 * choosing envelope definitions by syntax version, and writing UNZ trailers and UNH values,
 * together with the tree node factory, the listener delegate, the record handler and the request
 * and response codecs. An EdifactSyntax instance keeps state between calls: the separators from a
 * UNA line, the syntax version read from UNB and the namespace set from UNH all change what later
 * calls do. For that reason each test starts from a fresh instance or calls resetDefaults first.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class EdifactTest {

	/**
	 * Builds the line range that readRecord takes; start and end are just stored in its public
	 * fields.
	 */
	static IntRange line(int start, int end) {
		IntRange r = new IntRange();
		r.start = start;
		r.end = end;
		return r;
	}

	@Test
	void readsTheServiceAdviceAndTheInterchangeHeader() {
		EdifactSyntax syntax = new EdifactSyntax();
		assertEquals("UNA:+.?*'", syntax.getName());
		// A UNA line yields no segment; it replaces the separators and becomes the syntax name, so
		// the component separator becomes its second character, the bar.
		assertNull(syntax.readRecord(line(1, 9), "UNA|#.!^~"));
		assertEquals('|', syntax.getSettings().getComponentSeparator());
		assertEquals("UNA|#.!^~", syntax.getName());

		// resetDefaults restores the standard separators; without it the UNB line below would be
		// split with the ones from UNA.
		syntax.resetDefaults();
		// Only the first segment, up to the unescaped apostrophe, is read, and ?+ is the release
		// character escaping a plus inside the reference.
		Segment unb = syntax.readRecord(line(2, 60), "UNB+UNOC:3+SENDER:14+RECEIVER:14+261212:1830+REF?+1'UNH+1'");
		assertEquals("UNB", unb.getTag());
		// Reading UNB also sets the syntax version from the second component of its first element,
		// here 3 from UNOC:3.
		assertEquals("3", syntax.getSyntaxVersion());
		assertEquals("UNOC", unb.getElement(0).getComponent(0).getText());
		assertEquals("SENDER", unb.getElement(1).getComponent(0).getText());
		assertEquals("RECEIVER", unb.getElement(2).getComponent(0).getText());
		assertEquals("1830", unb.getElement(3).getComponent(1).getText());
		// formatHeader gives the control reference with the release character removed, and
		// formatValue gives the sender identification.
		assertEquals("REF+1", syntax.formatHeader(unb));
		assertEquals("SENDER", syntax.formatValue(unb));
		assertSame(syntax.lookupType("UNB"), unb.getDefinition());
		// Unlike UNA and UNB, a UNH line handed to readRecord here throws DnsException.
		assertThrows(DnsException.class, () -> syntax.readRecord(line(1, 1), "UNH+1'"));
	}

	@Test
	void versionsPickTheirEnvelopeDefinitions() {
		EdifactSyntax syntax = new EdifactSyntax();
		// setSyntaxVersion decides which UNB definition lookupType returns.
		syntax.setSyntaxVersion("3");
		SegmentDefinition v3 = syntax.lookupType("UNB");
		assertEquals(3, v3.getComposite(1).getComponentCount());
		// For version 3 the first component of the fourth composite has maxLength 6; for version 4
		// the same component has minLength 8.
		assertEquals(6, ((ElementDefinition) v3.getComposite(3).getComponent(0)).maxLength);
		syntax.setSyntaxVersion("4");
		SegmentDefinition v4 = syntax.lookupType("UNB");
		// Each version has its own definition object, and version 4 has four components in the
		// second composite and an element with id UNB6.
		assertNotSame(v3, v4);
		assertEquals(4, v4.getComposite(1).getComponentCount());
		assertEquals(8, ((ElementDefinition) v4.getComposite(3).getComponent(0)).minLength);
		assertEquals("UNB6", v4.getElement(5).getId());
		assertNull(syntax.lookupType("UNH"));
	}

	@Test
	void writesTrailersAndReportsAMissingControlNumber() {
		EdifactSyntax syntax = new EdifactSyntax();
		Segment unb = syntax.readRecord(line(1, 40), "UNB+UNOA:3+S+R+261212:1830+42'");
		Segment unz = new Segment();
		// writeInterchangeTrailer fills UNZ with the count passed in, 2, and copies the control
		// reference 42 from the UNB.
		syntax.writeInterchangeTrailer(unb, unz, 2);
		assertEquals("UNZ", unz.getTag());
		assertEquals("2", unz.getValue(0));
		assertEquals("42", unz.getValue(1));

		Segment unh = new Segment();
		// setValue takes element and component positions; these two components are joined into the
		// namespace later.
		unh.setValue(1, 1, "D");
		unh.setValue(1, 2, "96A");
		syntax.writeValue(unh);
		// Once the segment is defined as UNH, writeValue takes the namespace from those two
		// components, D and 96A giving D96A.
		unh.define("UNH");
		syntax.writeValue(unh);
		assertEquals("D96A", syntax.getNamespace());
		Segment header = new Segment();
		// writeColumn builds the message identifier from the type name, the stored namespace split
		// back into its parts, and UN.
		syntax.writeColumn(null, "ORDERS", header);
		assertEquals("ORDERS:D:96A:UN", header.getValue(1));

		// A UNB carrying a control reference passes writeBody; one without it makes writeBody
		// throw a DnsException that names Control Number.
		syntax.writeBody(unb);
		Segment bad = syntax.readRecord(line(3, 20), "UNB+UNOA:3+S+R+261212:1830'");
		DnsException e = assertThrows(DnsException.class, () -> syntax.writeBody(bad));
		assertTrue(e.getMessage().contains("Control Number"));

		StringBuilder sb = new StringBuilder();
		// With FieldFormat(5, 4), -42 is zero-padded to five digits after the sign; with a null
		// format the text is kept except that + is escaped as ?+.
		AbstractRecordFormatter.appendFormatted(new FieldFormat(5, 4), "-42", syntax.getSettings(), sb);
		AbstractRecordFormatter.appendFormatted(null, "a+b", syntax.getSettings(), sb);
		assertEquals("-00042a?+b", sb.toString());
	}

	@Test
	void buildsTreeNodesAndClonesEntries() throws Exception {
		EdiNodeFactory factory = new EdiNodeFactory();
		SegmentDefinition unb = new EdifactSyntax().lookupType("UNB");
		// create maps a node kind to a node class: 0 root, 1 segment carrying its definition, 2
		// text, 6 empty, while kind 7 fails with code 1099.
		assertTrue(factory.create(0) instanceof EdiRootNode);
		EdiNode segment = factory.create(1, unb);
		assertTrue(segment instanceof EdiSegmentNode);
		assertSame(unb, segment.description);
		assertEquals("text", factory.create(2, "text").text);
		assertTrue(factory.create(6) instanceof EdiEmptyNode);
		assertEquals(1099, assertThrows(DnsException.class, () -> factory.create(7)).getCode());

		// A named entry is not unnamed and gets a node called entry; clone copies the index and
		// shares that same node rather than copying it.
		EntryNode entry = new EntryNode(null, null, 3, "name");
		assertFalse(entry.unnamed);
		assertEquals("entry", entry.getNode().getName());
		EntryNode copy = (EntryNode) entry.clone();
		assertSame(entry.getNode(), copy.getNode());
		assertEquals(3, copy.index);
		LinkedEntry link = new LinkedEntry();
		// A negative expiry counts as expired.
		link.expiry = -1;
		assertTrue(link.isExpired());
	}

	@Test
	void listenerDelegateForwardsAndWrapsEngineErrors() {
		List<String> events = new ArrayList<>();
		ListSink sink = new ListSink() {
			public void addFlags(int kind, boolean[] flags) {
				events.add("flags " + kind);
			}
			public void addCount(int count) {
				events.add("count " + count);
			}
			public void addRowData(String key, int sub, int rows, String name, boolean[] flags) {
				events.add("row " + key + " " + name);
			}
			public void addNames(String[] names, boolean[] flags) {
				events.add("names " + names.length);
			}
			public void addBlock(byte[] data, String label, long time, int length) {
				events.add("block " + label);
			}
		};
		// Each call on the delegate reaches the sink with its arguments and in the same order.
		ListenerDelegate delegate = new ListenerDelegate(sink);
		delegate.addFlags(1, null);
		delegate.addCount(2);
		delegate.addRowData("k", 0, 1, "n", null);
		delegate.addNames(new String[] {"a"}, null);
		delegate.addBlock(new byte[0], "b", 0, 0);
		assertEquals(List.of("flags 1", "count 2", "row k n", "names 1", "block b"), events);
		// A delegate built without a sink accepts calls without throwing.
		new ListenerDelegate().addCount(1);
		// translate returns its input; null is wrapped as an EngineRuntimeException whose cause is
		// a DnsException.
		assertEquals("[x]", delegate.translate("[x]"));
		EngineRuntimeException e = assertThrows(EngineRuntimeException.class, () -> delegate.translate(null));
		assertTrue(e.getCause() instanceof DnsException);
	}

	@Test
	void recordHandlerAndCodecsDoWhatTheirCodeSays() throws Exception {
		Object[][] data = {{1, "a"}, {2, "b"}};
		// at holds the cursor position, starting before the first row; reset puts it back to -1.
		int[] at = {-1};
		RowCursor cursor = new RowCursor() {
			public boolean isOpen() { return true; }
			public boolean isEof() { return at[0] >= data.length; }
			public boolean moveTo(int idx) { at[0] = idx; return idx < data.length; }
			public void reset() { at[0] = -1; }
			public ColumnInfo[] getColumns() { return new ColumnInfo[2]; }
			public Object getObject(int idx) { return data[at[0]][idx]; }
			public Object getValueAt(int row, int col) { return data[row][col]; }
			public int getRowCount() { return data.length; }
			public int getColumnCount() { return 2; }
			public void addListener(Callback cb) { }
		};
		RecordHandler handler = new RecordHandler();
		// handleAll collects each cursor row as an array of its column values, in row order.
		handler.handleAll(cursor);
		assertEquals(2, handler.getRows().size());
		assertArrayEquals(data[1], handler.getRows().get(1));

		EncodingBuffer buffer = new EncodingBuffer();
		RequestCodec request = new RequestCodec();
		request.header.data = new byte[] {1, 2};
		request.body.data = new byte[] {3};
		// encode writes the id 7 as four big-endian bytes, followed by the header bytes and then
		// the body bytes.
		request.encode(buffer, 7);
		assertArrayEquals(new byte[] {0, 0, 0, 7, 1, 2, 3}, request.payload);
		// Encoding again gives the same payload, so the buffer keeps no bytes from the previous
		// call.
		request.encode(buffer, 7);
		assertArrayEquals(new byte[] {0, 0, 0, 7, 1, 2, 3}, request.payload);
		ResponseCodec response = new ResponseCodec();
		response.header.data = new byte[] {9};
		// The flags written to the buffer do not reach the response payload, which holds only the
		// header, and the buffer has no request bytes afterwards.
		buffer.writeFlags(5);
		response.encode(buffer);
		assertArrayEquals(new byte[] {9}, response.payload);
		assertEquals(0, buffer.requestBytes().length);
	}
}
