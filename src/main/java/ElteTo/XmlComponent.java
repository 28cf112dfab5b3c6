/*
 * Reads a feed with StAX, turns its elements into callbacks, and keeps each accepted entry's text
 * elements as an ordered map that write later replays after the feed-level values from the
 * getters. parse empties the stored maps first and numbers entries from 0; write emits only what
 * the last parse stored, and flushAndClose and reset empty it. In this class readCodec and
 * writeCodec return the same textCodec.
 */
package ElteTo;

import java.io.StringWriter;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * A feed component over the JDK's StAX. parse reads a feed and reports it: the feed's own text
 * elements as pairs, each entry (up to the MaxEntries property) from onElementStart to onEnd with
 * its text elements as triples, content as text, authors as names, links and attributes, and at
 * the end the count. write writes a feed with the author, language, id, base URL and title the
 * component holds and the entries parse read.
 */
abstract class XmlComponent extends HttpComponent {

	protected static final byte[] emptyBuffer = GlobalConstants.EMPTY_BYTES;
	/**
	 * Shared by readCodec and writeCodec, so a setting changed on it affects both parse and write
	 * unless a subclass overrides them.
	 */
	protected final XmlCodec textCodec = new XmlCodec(this, null);
	/** How the timestamp of a binary entry is shown. */
	protected final Format[] entryFormats = {new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")};
	private long options;
	/**
	 * One map per accepted entry, indexed by the entry number parse passes to callbacks;
	 * LinkedHashMap keeps fields in reading order for write, and a repeated name replaces the
	 * value in its first position.
	 */
	private final List<Map<String, String>> parsedEntries = new ArrayList<>();

	protected XmlComponent(Object owner, Object target) {
		super(owner, target);
	}

	public void setOptions(long options) {
		this.options = options;
	}

	/** Ends reading and writing. */
	public void flushAndClose(boolean closeRead) {
		parsedEntries.clear();
	}

	public void reset() throws DnsException {
		parsedEntries.clear();
	}

	public abstract void setAuthor(String author);

	public abstract String getAuthor();

	public abstract void setLanguage(String language);

	public abstract String getLanguage();

	public String getTitle() {
		return "";
	}

	public String getUri() {
		return "";
	}

	public String getBaseUrl() {
		return "";
	}

	protected XmlCodec readCodec() {
		return textCodec;
	}

	protected XmlCodec writeCodec() {
		return textCodec;
	}

	public void onText(int entry, String text) {
	}

	public void onAttribute(String element, int entry, String attribute, String value) {
	}

	/**
	 * parse stores fields with parsedEntries.get(entry) right after this call, so an override that
	 * skips super makes that lookup throw IndexOutOfBoundsException.
	 */
	public void onElementStart(int entry, String element) {
		parsedEntries.add(new LinkedHashMap<>());
	}

	public void onFlag(int entry) {
	}

	public void onBinary(int entry, long timestamp, byte[] data) {
	}

	public void onEnd(int entry) {
	}

	public void onNamed(int entry, String name) {
	}

	public void onPair(String name, String value) {
	}

	public void onBooleans(String tag, boolean[] value) {
	}

	public void onLink(String tag, String href, String rel, String hreflang, String type, boolean inEntry) {
	}

	public void onCount(String namespace, int count, String element) {
	}

	public void onTriple(int entry, String name, String value) {
	}

	public void parse(String xml) throws DnsException {
		int max;
		try {
			// A value that is not a number means no limit (-1); with MaxEntries 2 the third and
			// later entries are skipped, and with 0 every entry is.
			max = Integer.parseInt(config("MaxEntries").trim());
		} catch (NumberFormatException e) {
			max = -1;
		}
		parsedEntries.clear();
		int entries = 0;
		int entry = -1;
		String namespace = "";
		try {
			XMLStreamReader r = readCodec().reader(xml);
			while (r.hasNext()) {
				// Among other events only an entry's end tag matters: it reports onEnd and returns
				// to feed level (-1).
				if (r.next() != XMLStreamConstants.START_ELEMENT) {
					if (r.getEventType() == XMLStreamConstants.END_ELEMENT && r.getLocalName().equals("entry") && entry >= 0) {
						onEnd(entry);
						entry = -1;
					}
					continue;
				}
				String name = r.getLocalName();
				if (name.equals("feed")) {
					namespace = r.getNamespaceURI() == null ? "" : r.getNamespaceURI();
				} else if (name.equals("entry")) {
					// A skipped entry's whole subtree is consumed, so it gets no onElementStart,
					// onEnd or fields and is not counted.
					if (max >= 0 && entries >= max) {
						skip(r);
						continue;
					}
					entry = entries++;
					onElementStart(entry, name);
				} else if (name.equals("link")) {
					onLink(name, attr(r, "href"), attr(r, "rel"), attr(r, "hreflang"), attr(r, "type"), entry >= 0);
				} else if (!name.equals("author")) {
					for (int i = 0; i < r.getAttributeCount(); i++) {
						onAttribute(name, entry, r.getAttributeLocalName(i), r.getAttributeValue(i));
					}
					String text = r.getElementText();
					// Names go only to onNamed and are not stored, so write emits no entry
					// authors.
					if (name.equals("name")) {
						onNamed(entry, text);
					} else if (entry < 0) {
						onPair(name, text);
					} else {
						parsedEntries.get(entry).put(name, text);
						if (name.equals("content")) {
							onText(entry, text);
						} else {
							onTriple(entry, name, text);
						}
					}
				}
			}
		} catch (XMLStreamException e) {
			throw new DnsException(1301, "Could not read the feed: " + e.getMessage());
		}
		onCount(namespace, entries, "entry");
	}

	private static String attr(XMLStreamReader r, String name) {
		String v = r.getAttributeValue(null, name);
		return v == null ? "" : v;
	}

	private static void skip(XMLStreamReader r) throws XMLStreamException {
		// Starts at depth 1 just after the entry's start tag; for <entry><title>x</title></entry>
		// the depth goes 2, 1, then 0 at the entry's end tag.
		for (int depth = 1; depth > 0;) {
			int e = r.next();
			depth += e == XMLStreamConstants.START_ELEMENT ? 1 : e == XMLStreamConstants.END_ELEMENT ? -1 : 0;
		}
	}

	/** The feed as XML. */
	public String write() throws DnsException {
		StringWriter out = new StringWriter();
		try {
			XMLStreamWriter w = writeCodec().writer(out);
			w.writeStartElement("feed");
			// Declares the namespace the codec bound to the empty prefix, so the unprefixed
			// elements written next are in it.
			w.writeDefaultNamespace(w.getNamespaceContext().getNamespaceURI(""));
			if (!getLanguage().isEmpty()) {
				w.writeAttribute("xml", "http://www.w3.org/XML/1998/namespace", "lang", getLanguage());
			}
			if (!getBaseUrl().isEmpty()) {
				w.writeAttribute("xml", "http://www.w3.org/XML/1998/namespace", "base", getBaseUrl());
			}
			// element writes nothing for empty text, so an empty title or id is left out.
			element(w, "title", getTitle());
			element(w, "id", getUri());
			if (!getAuthor().isEmpty()) {
				w.writeStartElement("author");
				element(w, "name", getAuthor());
				w.writeEndElement();
			}
			for (Map<String, String> e : parsedEntries) {
				w.writeStartElement("entry");
				for (Map.Entry<String, String> field : e.entrySet()) {
					element(w, field.getKey(), field.getValue());
				}
				w.writeEndElement();
			}
			w.writeEndElement();
			w.writeEndDocument();
			w.close();
		} catch (XMLStreamException e) {
			throw new DnsException(1302, "Could not write the feed: " + e.getMessage());
		}
		return out.toString();
	}

	private static void element(XMLStreamWriter w, String name, String text) throws XMLStreamException {
		if (!text.isEmpty()) {
			w.writeStartElement(name);
			w.writeCharacters(text);
			w.writeEndElement();
		}
	}
}
