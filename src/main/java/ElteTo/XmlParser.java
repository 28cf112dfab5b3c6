package ElteTo;

/**
 * Reads back what a component wrote: its input is that component's output buffer.
 */
class XmlParser {

	final CharSequence input;

	XmlParser(CharSequence input) {
		// Kept as given, not copied; a StringBuilder input goes on changing as it is written.
		this.input = input;
	}
}
