package ElteTo;

/**
 * XML to send as it is: given whole, or built as one element in a namespace with its text. The
 * priority orders fragments waiting to be sent; 0 is the usual.
 */
class XmlFragment {

	public final int priority;
	public final String xml;

	XmlFragment(String xml) {
		this.priority = 0;
		this.xml = xml;
	}

	XmlFragment(int priority, String name, String namespace, String text) {
		this.priority = priority;
		// Namespace and text are escaped, the name is not; the xmlns value is in single quotes,
		// hence ' is escaped. Example: text a<b gives <n>a&lt;b</n>.
		this.xml = "<" + name + (PlatformInfo.isEmpty(namespace) ? "" : " xmlns='" + escape(namespace) + "'") + ">" + escape(text)
				+ "</" + name + ">";
	}

	private static String escape(String s) {
		// & goes first so the & of the entities added after it is not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
	}
}
