/*
 * Holds the five delimiter characters of an EDI interchange and escapes values written with them.
 * copyFrom takes all five from another settings object, and appendEscaped uses whatever set is
 * current.
 */
package ElteTo;

/**
 * The delimiters of an EDI interchange; '\0' means a delimiter is not used.
 */
class DelimiterSettings {

	private char componentSeparator;
	private char elementSeparator;
	private char releaseCharacter;
	private char repetitionSeparator;
	private char segmentTerminator;

	public void copyFrom(DelimiterSettings other) {
		componentSeparator = other.componentSeparator;
		elementSeparator = other.elementSeparator;
		releaseCharacter = other.releaseCharacter;
		repetitionSeparator = other.repetitionSeparator;
		segmentTerminator = other.segmentTerminator;
	}

	/** Appends the value with each delimiter in it preceded by the release character. */
	public void appendEscaped(String value, StringBuilder builder) {
		for (char c : value.toCharArray()) {
			// With no release character nothing is escaped. The c != 0 test keeps an unused
			// delimiter, stored as zero, from matching a zero character in the value. With '?' as
			// release and '+' as element separator, "a+b?" becomes "a?+b??".
			if (releaseCharacter != 0 && c != 0 && (c == componentSeparator || c == elementSeparator
					|| c == releaseCharacter || c == repetitionSeparator || c == segmentTerminator)) {
				builder.append(releaseCharacter);
			}
			builder.append(c);
		}
	}

	public char getComponentSeparator() {
		return componentSeparator;
	}

	public void setComponentSeparator(char c) {
		componentSeparator = c;
	}

	public char getElementSeparator() {
		return elementSeparator;
	}

	public void setElementSeparator(char c) {
		elementSeparator = c;
	}

	public char getReleaseCharacter() {
		return releaseCharacter;
	}

	public void setReleaseCharacter(char c) {
		releaseCharacter = c;
	}

	public char getRepetitionSeparator() {
		return repetitionSeparator;
	}

	public void setRepetitionSeparator(char c) {
		repetitionSeparator = c;
	}

	public char getSegmentTerminator() {
		return segmentTerminator;
	}

	public void setSegmentTerminator(char c) {
		segmentTerminator = c;
	}
}
