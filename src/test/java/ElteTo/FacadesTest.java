/*
 * Checks the facade classes that wrap a parser or engine and forward its events to a listener
 * interface. Each listener is a dynamic proxy from recorder, so the tests compare the exact call
 * strings it collects. The XML editor, Atom feed handler and host resolver are driven with real
 * input. The remaining forwarders share one pattern: a text method returns its argument, null
 * input surfaces as EngineRuntimeException, and the two built without a listener accept callbacks
 * without failing.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class FacadesTest {

	/** A listener of the interface that records each call as "name arg0 arg1 ...". */
	@SuppressWarnings("unchecked")
	static <T> T recorder(Class<T> type, List<String> calls) {
		// Every call is recorded and returns null, so the proxy only suits interfaces whose
		// methods return void or a reference type.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
			StringBuilder sb = new StringBuilder(method.getName());
			// String arrays are joined with commas and byte arrays decoded with the default
			// charset so the lines stay readable; a method with no arguments has args null and is
			// recorded as its bare name.
			for (Object a : args == null ? new Object[0] : args) {
				sb.append(' ').append(a instanceof String[] ? String.join(",", (String[]) a) : a instanceof byte[] ? new String((byte[]) a) : a);
			}
			calls.add(sb.toString());
			return null;
		});
	}

	@Test
	void editorAdapterParsesAndReports() {
		List<String> calls = new ArrayList<>();
		EditorAdapter editor = new EditorAdapter(recorder(DocumentHandler.class, calls));
		// One document covering an XML declaration, a comment, a namespaced element, an entity, a
		// CDATA section and a processing instruction.
		editor.setSource("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><!--c--><doc xml:lang=\"en\" a=\"1\" xmlns:p=\"urn:p\">"
				+ "<p:item>t &amp; u</p:item><![CDATA[<x>]]><?pi data?></doc>");
		assertEquals("doc", editor.getLabel());
		assertEquals("en", editor.getLanguage());
		assertEquals("ISO-8859-1", editor.getEncoding());
		List<String> nodes = new ArrayList<>();
		// Nodes are listed in document order as kind:name=value, and the amp entity in the text
		// node comes back decoded.
		for (int i = 0; i < editor.getNodeCount(); i++) {
			nodes.add(editor.getNodeKind(i) + ":" + editor.getNodeName(i) + "=" + editor.getNodeValue(i));
		}
		assertEquals(List.of("comment:#comment=c", "element:doc=", "element:p:item=", "text:#text=t & u", "cdata:#cdata-section=<x>",
				"instruction:pi=data"), nodes);
		// The xmlns:p declaration counts as one of the three attributes on doc and comes first,
		// with kind namespace.
		assertEquals(3, editor.getAttributeCount());
		assertEquals("namespace xmlns:p=urn:p", editor.getAttributeKind(0) + " " + editor.getAttributeName(0) + "=" + editor.getAttributeValue(0));
		// The start-element call carries the local name, the prefixed name and the namespace URI.
		assertTrue(calls.contains("onStartElement item p:item urn:p false"), calls.toString());
		// onAttributes lists only xml:lang and a; the xmlns declaration goes to onNamespace
		// instead.
		assertTrue(calls.contains("onAttributes doc xml:lang=en,a=1"), calls.toString());
		assertTrue(calls.contains("onCData <x>"));
		assertTrue(calls.contains("onInstruction pi data"));
		assertTrue(calls.contains("onNamespace p urn:p"));
		assertEquals("&lt;&amp;&gt;", editor.escapeText("<&>"));
		assertEquals("<&>", editor.unescapeText("&lt;&amp;&gt;"));
		// An unclosed element makes parseInput throw, and onError is also reported to the
		// listener.
		assertThrows(EngineRuntimeException.class, () -> editor.parseInput("<open>"));
		assertTrue(calls.stream().anyMatch(c -> c.startsWith("onError")));
	}

	@Test
	void atomHandlerReadsAndWritesFeeds() {
		List<String> calls = new ArrayList<>();
		FeedListener listener = recorder(FeedListener.class, calls);
		AtomXmlHandler atom = new AtomXmlHandler(listener, null);
		// config takes name=value to set a property and a bare name to read it.
		atom.config("MaxEntries=1");
		assertEquals("1", atom.config("MaxEntries"));
		atom.parse("<feed xmlns='http://www.w3.org/2005/Atom'><title>News</title><author><name>Ann</name></author>"
				+ "<entry><title type='text'>One</title><link href='http://x/1' rel='alternate'/><content>Body</content></entry>"
				+ "<entry><title>Two</title></entry></feed>");
		// With MaxEntries=1 only the first entry is reported, nothing from the second, and onCount
		// gives the namespace, the count 1 and the element name.
		assertEquals(List.of("onPair title News", "onNamed -1 Ann", "onElementStart 0 entry", "onAttribute title 0 type text",
				"onTriple 0 title One", "onLink link http://x/1 alternate   true", "onText 0 Body", "onEnd 0",
				"onCount http://www.w3.org/2005/Atom 1 entry"), calls);
		atom.setAuthor("Bob");
		// The language is written normalized, so EN_us comes out as en-US.
		atom.setLanguage("EN_us");
		atom.setUri("urn:feed:1");
		atom.setBaseUrl("http://x/");
		atom.setTitle("Mine");
		String written = atom.write();
		assertTrue(written.contains("<feed xmlns=\"http://www.w3.org/2005/Atom\" xml:lang=\"en-US\" xml:base=\"http://x/\">"), written);
		assertTrue(written.contains("<title>Mine</title><id>urn:feed:1</id><author><name>Bob</name></author>"), written);
		// write emits the entry parsed earlier with its title and content but without its link.
		assertTrue(written.contains("<entry><title>One</title><content>Body</content></entry>"), written);
		atom.flushAndClose(true);
	}

	@Test
	void davPropertyClonesAllItsFields() throws Exception {
		DavProperty property = new DavProperty();
		property.setValue("v");
		property.setPrefix("D");
		property.setUri("http://x/");
		DavProperty copy = (DavProperty) property.clone();
		assertNotSame(property, copy);
		// Every declared field, private ones included, must compare equal in the clone.
		for (Field f : DavProperty.class.getDeclaredFields()) {
			f.setAccessible(true);
			assertEquals(f.get(property), f.get(copy), f.getName());
		}
		Field namespace = DavProperty.class.getDeclaredField("namespace");
		namespace.setAccessible(true);
		// namespace is never set in this test, yet the clone reads DAV:.
		assertEquals("DAV:", namespace.get(copy));
	}

	@Test
	void hostNamesResolveAndAreReported() {
		List<String> calls = new ArrayList<>();
		EventForwarder2 resolver = new EventForwarder2(recorder(ReportListener.class, calls));
		assertEquals("127.0.0.1", resolver.resolve("localhost"));
		assertTrue(calls.get(0).matches("logEntry \\S+ localhost 1 127.0.0.1"), calls.toString());
		// The .invalid name does not resolve: resolve throws and logError is reported with code 3.
		assertThrows(EngineRuntimeException.class, () -> resolver.resolve("no-such-host.invalid"));
		assertTrue(calls.contains("logError 3 Could not resolve no-such-host.invalid."));
	}

	@Test
	void facadesForwardTheirEngineAndCallbacks() {
		List<String> calls = new ArrayList<>();
		EventForwarder text = new EventForwarder(recorder(MessageListener.class, calls));
		assertEquals("text", text.translateText("text"));
		text.onText("t");
		// Without a listener the text is dropped; the final list shows dropped never appears.
		new EventForwarder().onText("dropped");
		assertThrows(EngineRuntimeException.class, () -> text.translateText(null));

		ForwardingListener protocol = new ForwardingListener(recorder(ListSink.class, calls));
		assertEquals("text", protocol.translate("text"));
		protocol.addCount(2);
		new ForwardingListener().addCount(3);
		assertThrows(EngineRuntimeException.class, () -> protocol.translate(null));

		CallbackDelegate script = new CallbackDelegate(recorder(ReportListener.class, calls));
		assertEquals("text", script.parseText("text"));
		script.logText("s");
		assertThrows(EngineRuntimeException.class, () -> script.parseText(null));

		ForwardingHandler events = new ForwardingHandler(recorder(ReportListener.class, calls));
		assertEquals("text", events.decode("text"));
		events.flush();
		assertThrows(EngineRuntimeException.class, () -> events.decode(null));

		CallbackForwarder transform = new CallbackForwarder(recorder(ListSink.class, calls));
		assertEquals("text", transform.transform("text"));
		transform.addNames(new String[] {"a", "b"}, null);
		assertThrows(EngineRuntimeException.class, () -> transform.transform(null));

		DelegatingCallbackHandler session = new DelegatingCallbackHandler(recorder(CallbackTarget.class, calls));
		assertEquals("text", session.process("text"));
		session.onEvent(1, "e");
		assertThrows(EngineRuntimeException.class, () -> session.process(null));

		PrettyPrinter printer = new PrettyPrinter(recorder(OutputSink.class, calls));
		assertEquals("text", printer.format("text"));
		printer.report(4, "r");
		assertThrows(EngineRuntimeException.class, () -> printer.format(null));

		// Only calls made through listener-backed facades appear, in order, and addNames passes
		// its null flags through as null.
		assertEquals(List.of("onText t", "addCount 2", "logText s", "flush", "addNames a,b null", "onEvent 1 e", "report 4 r"), calls);
	}
}
