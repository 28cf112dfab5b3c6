package ElteTo;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An XML document read with the JDK's DOM, whose nodes are selected by XPath.
 */
class XmlDocument {

	private String input = "";
	private Document document;
	private Node selected;

	public void setInput(String xml) {
		input = xml;
	}

	public void parse() throws DnsException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// A DOCTYPE makes parsing fail, reported as 154 like any other failure here.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(input)));
		} catch (Exception e) {
			throw new DnsException(154, "Could not parse the XML: " + e.getMessage());
		}
	}

	/** Selects the node at the path; false when there is none. */
	public boolean select(String path) {
		try {
			// Without a parsed document, or for a path that is not valid XPath, nothing is
			// selected; NODE gives the first match in document order.
			selected = document == null ? null : (Node) XPathFactory.newInstance().newXPath().evaluate(path, document, XPathConstants.NODE);
		} catch (Exception e) {
			selected = null;
		}
		return selected != null;
	}

	public String text() {
		// getTextContent joins the text of all descendants.
		return selected == null ? "" : selected.getTextContent();
	}
}
