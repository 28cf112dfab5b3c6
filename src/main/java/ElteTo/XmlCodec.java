package ElteTo;

import java.io.StringReader;
import java.io.Writer;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * How a component reads and writes XML with the JDK's StAX: namespace awareness, the default
 * namespace of what it writes, and the encoding.
 */
class XmlCodec {

	private boolean namespaceAware = true;
	private String defaultNamespace = "";
	private String encoding = "UTF-8";
	private boolean disposed;

	/**
	 * Neither argument is kept.
	 */
	XmlCodec(XmlComponent owner, Object target) {
	}

	public void setNamespaceAware(boolean aware) {
		namespaceAware = aware;
	}

	public void setDefaultNamespace(String namespace) {
		defaultNamespace = namespace;
	}


	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * The encoding keeps its last setting.
	 */
	public void reset() {
		namespaceAware = true;
		defaultNamespace = "";
		disposed = false;
	}

	public void dispose() {
		disposed = true;
	}

	/**
	 * Only writer checks dispose; reader still works after it.
	 */
	public XMLStreamReader reader(String xml) throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, namespaceAware);
		// DTD support is off, so a document's DTD is not processed.
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		return factory.createXMLStreamReader(new StringReader(xml));
	}

	/** A writer of a document whose elements are in the default namespace. */
	public XMLStreamWriter writer(Writer out) throws XMLStreamException {
		if (disposed) {
			throw new XMLStreamException("The codec was disposed.");
		}
		XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
		// The namespace is bound before the document starts so that write can look it up with
		// getNamespaceURI("").
		w.setDefaultNamespace(defaultNamespace);
		// The encoding only labels the declaration; the Writer decides the characters' real bytes.
		w.writeStartDocument(encoding, "1.0");
		return w;
	}
}
