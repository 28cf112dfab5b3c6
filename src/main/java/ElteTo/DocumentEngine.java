package ElteTo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * An XML document engine over the JDK's SAX parser: parses the source, keeps its nodes and
 * attributes in document order, and reports each parse event to its handler. Text is escaped and
 * unescaped with the five XML entities.
 */
class DocumentEngine {

	/** True while the owner applies the defaults. */
	public boolean initializing;
	private final DocumentHandler handler;
	private boolean validating;
	private boolean undo;
	private boolean history;
	private boolean redo;
	private String source = "";
	private final StringBuilder input = new StringBuilder();
	private final List<DocumentNode> nodes = new ArrayList<>();
	private final List<NodeAttribute> attributes = new ArrayList<>();
	private String label = "";
	private String language = "";
	private String encoding = "";

	DocumentEngine(DocumentHandler handler, Object owner) throws DnsException {
		this.handler = handler;
	}

	public void setValidating(boolean validating) {
		this.validating = validating;
	}

	public void setUndoEnabled(boolean enabled) {
		undo = enabled;
	}

	public void setHistoryEnabled(boolean enabled) {
		history = enabled;
	}

	public void setRedoEnabled(boolean enabled) {
		redo = enabled;
	}

	/** Sets the document and parses it; an empty source clears it. */
	public void setSource(String text) throws DnsException {
		// Reset comes first so the new document does not keep the old root name, since
		// startElement only sets label while it is empty.
		reset();
		if (!text.isEmpty()) {
			parseInput(text);
		}
	}

	public String getSource() {
		return source;
	}

	/** The text of the document's nodes, in order. */
	public String getTarget() {
		StringBuilder sb = new StringBuilder();
		for (DocumentNode n : nodes) {
			// Only text and CDATA count. Comments and instructions are left out, and
			// whitespace-only text never becomes a node.
			if (n.getKind().equals("text") || n.getKind().equals("cdata")) {
				sb.append(n.getValue());
			}
		}
		return sb.toString();
	}

	/** The name of the root element. */
	public String getLabel() {
		return label;
	}

	/** "validating" or "well-formed", with the edit history settings. */
	public String getMode() {
		return (validating ? "validating" : "well-formed") + (undo ? ",undo" : "") + (redo ? ",redo" : "") + (history ? ",history" : "");
	}

	/** The xml:lang of the root element. */
	public String getLanguage() {
		return language;
	}

	/** The encoding the document declares. */
	public String getEncoding() {
		return encoding;
	}

	public List<DocumentNode> getNodes() {
		return nodes;
	}

	public List<NodeAttribute> getAttributes() {
		return attributes;
	}

	/** Adds text to the input that parseInput parses with its own. */
	public void appendChars(char[] chars, int offset, int length) {
		input.append(chars, offset, length);
	}

	public String escapeText(String text) {
		// The ampersand is escaped first, so the ampersands of the entities added after it are not
		// escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	public String unescapeText(String text) {
		// The ampersand is unescaped last, so "&amp;lt;" becomes "&lt;" and not "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	/** Whether the parser has the SAX feature, such as http://xml.org/sax/features/namespaces. */
	public boolean isSupported(String feature) {
		try {
			// Namespaces always count as supported because parseInput always makes the factory
			// namespace-aware. A feature the factory does not know throws and gives false.
			return SAXParserFactory.newInstance().getFeature(feature) || feature.endsWith("/namespaces");
		} catch (Exception e) {
			return false;
		}
	}

	/** Parses the appended input and the text as one document. */
	public void parseInput(String text) throws DnsException {
		// Appended input goes in front of the text. The buffer is then emptied, so the next parse
		// starts from nothing.
		input.append(text);
		source = input.toString();
		input.setLength(0);
		nodes.clear();
		attributes.clear();
		// The encoding comes only from an XML declaration at the very start of the source, and is
		// otherwise reported as UTF-8. The source is already text, so the value is only reported.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^<\\?xml[^>]*encoding=[\"']([^\"']+)").matcher(source);
		encoding = m.find() ? m.group(1) : "UTF-8";
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(validating);
			SAXParser parser = factory.newSAXParser();
			Events events = new Events();
			// Without the lexical handler, the comment, CDATA, DTD and entity events never arrive.
			parser.setProperty("http://xml.org/sax/properties/lexical-handler", events);
			parser.parse(new InputSource(new StringReader(source)), events);
		} catch (SAXParseException e) {
			// The handler hears of the error before the exception leaves. It gets the line number,
			// or 0 when there is none.
			handler.onError(e.getLineNumber(), e.getMessage());
			throw new DnsException(1201, "XML error at line " + e.getLineNumber() + ": " + e.getMessage());
		} catch (Exception e) {
			handler.onError(0, e.getMessage());
			throw new DnsException(1201, "XML error: " + e.getMessage());
		}
	}

	public void reset() {
		source = "";
		input.setLength(0);
		nodes.clear();
		attributes.clear();
		label = "";
		language = "";
		encoding = "";
	}

	public void dispose() {
		reset();
	}

	/** Turns SAX events into nodes, attributes and handler calls. */
	private class Events extends DefaultHandler2 {
		private boolean inCData;
		private final StringBuilder cdata = new StringBuilder();
		private final StringBuilder text = new StringBuilder();

		/** Reports the text since the last other event as one node. */
		private void flushText() {
			// Whitespace-only text goes to onWhitespace and is not kept as a node.
			if (text.length() == 0) {
				return;
			}
			String t = text.toString();
			text.setLength(0);
			if (t.isBlank()) {
				handler.onWhitespace(t);
			} else {
				nodes.add(new DocumentNode("#text", "text", t));
				handler.onText(t);
			}
		}

		@Override
		public void startPrefixMapping(String prefix, String uri) {
			// Namespace declarations are kept among the attributes, under the kind "namespace".
			// SAX reports them before the startElement of the element that declares them.
			attributes.add(new NodeAttribute(prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix, "namespace", uri));
			handler.onNamespace(prefix, uri);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) {
			flushText();
			// Only the first element, the root, sets the label and language.
			if (label.isEmpty()) {
				label = qName;
				String lang = atts.getValue("http://www.w3.org/XML/1998/namespace", "lang");
				language = lang == null ? "" : lang;
			}
			nodes.add(new DocumentNode(qName, "element", ""));
			String[] pairs = new String[atts.getLength()];
			for (int i = 0; i < pairs.length; i++) {
				attributes.add(new NodeAttribute(atts.getQName(i), "attribute", atts.getValue(i)));
				pairs[i] = atts.getQName(i) + "=" + atts.getValue(i);
			}
			// onAttributes follows onStartElement, and only when the element has attributes.
			handler.onStartElement(localName, qName, uri, false);
			if (pairs.length > 0) {
				handler.onAttributes(qName, pairs);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			flushText();
			handler.onEndElement(localName, uri, qName, false);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			(inCData ? cdata : text).append(ch, start, length);
		}

		@Override
		public void startCDATA() {
			// Pending text is flushed first, so it comes before the CDATA node. The characters
			// that follow go to the cdata buffer until endCDATA.
			flushText();
			inCData = true;
			cdata.setLength(0);
		}

		@Override
		public void endCDATA() {
			inCData = false;
			// A CDATA section is kept as a node even when it is empty.
			nodes.add(new DocumentNode("#cdata-section", "cdata", cdata.toString()));
			handler.onCData(cdata.toString());
		}

		@Override
		public void comment(char[] ch, int start, int length) {
			flushText();
			String text = new String(ch, start, length);
			nodes.add(new DocumentNode("#comment", "comment", text));
			handler.onComment(text);
		}

		@Override
		public void processingInstruction(String target, String data) {
			flushText();
			nodes.add(new DocumentNode(target, "instruction", data));
			handler.onInstruction(target, data);
		}

		@Override
		public void startDTD(String name, String publicId, String systemId) {
			handler.onDoctype(name);
		}

		@Override
		public void startEntity(String name) {
			// Names that start with "[" are pseudo-entities such as the external DTD subset, and
			// they are not reported.
			if (!name.startsWith("[")) {
				handler.onEntity(name);
			}
		}

		@Override
		public void skippedEntity(String name) {
			handler.onEntity(name);
		}
	}
}
