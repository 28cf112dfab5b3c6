package ElteTo;

import java.util.Vector;

/**
 * AtomXmlHandler is a class that handles data in Atom XML feed format.
 **/
public class AtomXmlHandler extends XmlComponent {

	/** The UTF-8 byte order mark. */
	private static final byte[] utf8Bom = { (byte) 0xefL, (byte) 0xbbL, (byte) 0xbfL };
	private Vector entries = new Vector(); // Holding place for all entries
	private XmlOutput writer = new XmlOutput();
	private XmlParser parser = null;
	private DataBuffer buffer = new DataBuffer();
	private byte[] rawBytes = AtomXmlHandler.emptyBuffer;
	private static String xmlnsAttr = "xmlns"; // Constant for name of xmlns
												// attribute.

	/** Used to write atom xml. */
	protected XmlCodec atomWriter = null;
	/** Used to read atom xml. */

	protected XmlCodec atomReader;

	private FeedListener listener = null;

	private String baseUrl = ""; // Base url of this feed
	private String uri = ""; // The URI of this feed.
	private String language = ""; // Language code for this feed or its entries.

	private String author = ""; // Author of feed.

	private String title = ""; // Title of feed.

	/**
	 * Stays -1 until the MaxEntries property is set.
	 */
	private int maxEntries = -1; // Max total # of entries in feed

	public AtomXmlHandler(Object owner, Object target) {
		super(owner, target);

		// The owner receives events only if it implements FeedListener; otherwise every callback
		// below does nothing.
		if (owner instanceof FeedListener)
			listener = (FeedListener) owner;

		setOptions(0L);

		// Both codecs must exist before reset runs, because reset calls into them.
		atomWriter = new XmlCodec(this, target);
		atomReader = new XmlCodec(this, target);

		textCodec.setEncoding("UTF-8");
		
		// A DnsException from the initial reset is ignored, so construction still completes.
		try {
			reset();
		} catch (DnsException ex) {	}
	}

	/**
	 * Perform any necessary processing for flushing resources and shutting the
	 * component down.
	 */
	@Override
	public void flushAndClose(boolean closeRead) {
		if (atomWriter != null)
			atomWriter.dispose();
		if (atomReader != null)
			atomReader.dispose();

		// The codecs are disposed before the base class flushes and closes.
		super.flushAndClose(closeRead);
	}

	/** Reset the atom feed. */
	@Override
	public void reset() throws DnsException {

		writer = new XmlOutput();
		// The parser is built over the new writer's buffer, so it must follow the reassignment of
		// writer.
		parser = new XmlParser(writer.getBuffer());
		buffer = new DataBuffer();
		rawBytes = emptyBuffer;
		entries.clear();
		atomWriter.reset();
		// Namespace awareness and the Atom default namespace are applied again after each codec
		// reset.
		atomWriter.setNamespaceAware(true);
		atomReader.reset();
		atomReader.setNamespaceAware(true);

		atomWriter.setDefaultNamespace("http://www.w3.org/2005/Atom");
		atomReader.setDefaultNamespace("http://www.w3.org/2005/Atom");
	}

	/**
	 * Sets the author of the Atom feed.
	 */
	@Override
	public void setAuthor(String author) { // Author of this entry
		this.author = author;
	}

	/** Returns the author of the feed. */
	@Override
	public String getAuthor() {
		return author;
	}

	/** Sets the language code for the feed. */
	@Override
	public void setLanguage(String language) {
		// The language is stored normalized, so getLanguage can return a different string from the
		// one passed in.
		this.language = LocaleUtil.normalize(language);
	}

	/**
	 * Returns the language of the feed.
	 * 
	 * @return The language of the feed.
	 * 
	 */
	@Override
	public String getLanguage() { // Language code for this feed
		return this.language;
	}

	/**
	 * The location where the feed is located.
	 * 
	 * @param u
	 *            The URI of the feed
	 * 
	 */
	public void setUri(String u) {
		uri = u;
	}


	/** Sets the title of the feed. */
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	/** Sets the base url of the feed. */
	public void setBaseUrl(String url) {
		baseUrl = url;
	}

	@Override
	public String getBaseUrl() {
		return baseUrl;
	}

	@Override
	public String getUri() {
		return uri;
	}

	@Override
	protected XmlCodec readCodec() {
		return atomReader;
	}

	@Override
	protected XmlCodec writeCodec() {
		return atomWriter;
	}

	/*
	 * Return info for the feed. Currently, only the one property is supported
	 * here: MaxEntries
	 */
	@Override
	protected String getProperty(PropertyRequest pr) throws DnsException {
		// A get returns maxEntries as text, for example "-1" before any set. A set stores the
		// integer value and returns "". Every other property name goes to the base class.
		if (pr.isNamed("MaxEntries")) {
			if (pr.isGet())
				return "" + maxEntries;
			maxEntries = pr.getInt();
			return "";
		} else
			return super.getProperty(pr);
	}

	/**
	 * Event for handling text.
	 * 
	 * @param entry
	 *            The index of the entry this event is for.
	 * @param text
	 *            The text.
	 */
	@Override
	public void onText(int entry, String text) {
		if (listener != null)
			listener.onText(entry, text);
	}

	/**
	 * Method to fire an attribute event.
	 * 
	 * @param entry
	 *            Name of the entry this event is for.
	 * @param tid
	 *            Tag id.
	 * @param attribute
	 *            Name of attribute.
	 * @param value
	 *            Value of attribute.
	 */
	@Override
	public void onAttribute(String entry, int tid, String attribute, String value) {
		if (listener != null)
			listener.onAttribute(entry, tid, attribute, value);
	}

	/**
	 * Callback for handling Element Start stuff.
	 * 
	 * @param entry
	 *            index of entry.
	 * @param tid
	 *            Tag id.
	 */
	@Override
	public void onElementStart(int entry, String tid) {
		// The base class handles the element start before the listener sees it.
		super.onElementStart(entry, tid);
		if (listener != null)
			listener.onElementStart(entry, tid);
	}

	@Override
	public void onFlag(int entry) {
		if (listener != null)
			listener.onFlag(entry);
	}

	@Override
	public void onBinary(int entry, long timestamp, byte[] data) {
		// The entry index selects the formatter in entryFormats, so it must be within that array's
		// range.
		if (listener != null)
			listener.onBinary(entry, timestamp, entryFormats[entry].format(timestamp), data);
	}

	@Override
	public void onEnd(int tid) {
		if (listener != null)
			listener.onEnd(tid);
	}

	@Override
	public void onNamed(int tid, String name) {
		if (listener != null)
			listener.onNamed(tid, name);
	}

	@Override
	public void onPair(String name, String value) {
		if (listener != null)
			listener.onPair(name, value);
	}

	@Override
	public void onBooleans(String tag, boolean[] value) {
		if (listener != null)
			listener.onBooleans(tag, value);
	}

	@Override
	public void onLink(String tag, String value, String activation, String state, String type, boolean whenRead) {
		if (listener != null)
			listener.onLink(tag, value, activation, state, type, whenRead);
	}

	@Override
	public void onCount(String ns, int format, String value) {
		if (listener != null)
			listener.onCount(ns, format, value);
	}

	@Override
	public void onTriple(int tid, String name, String value) {
		if (listener != null)
			listener.onTriple(tid, name, value);
	}

}
