package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * An EDI segment: its tag, its elements in order, the definition it follows if any, and where it
 * was read.
 */
class Segment {

	private String tag = "";
	private SegmentDefinition definition;
	private final List<DataElement> elements = new ArrayList<>();
	private IntRange location;

	/**
	 * The tag is taken from the definition, so the definition must not be null.
	 */
	public void define(SegmentDefinition definition) {
		this.definition = definition;
		this.tag = definition.getTag();
	}

	/**
	 * A bare tag drops any earlier definition.
	 */
	public void define(String tag) {
		this.definition = null;
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public SegmentDefinition getDefinition() {
		return definition;
	}

	/** The element at i; missing elements up to it are added empty. */
	public DataElement getElement(int i) {
		// For example, getElement(3) on an empty segment adds four empty elements.
		while (elements.size() <= i) {
			elements.add(new DataElement());
		}
		return elements.get(i);
	}

	public int getElementCount() {
		return elements.size();
	}

	public String getValue(int i) {
		// Reading past the end gives "" and, unlike getElement, never grows the list.
		return i < elements.size() ? elements.get(i).getText() : "";
	}

	public boolean hasValue(int i) {
		return getValue(i).length() > 0;
	}

	/**
	 * Setting element i grows the segment to i + 1 elements if needed.
	 */
	public void setValue(int element, String value) {
		getElement(element).setText(value);
	}

	public void setValue(int element, int value) {
		setValue(element, String.valueOf(value));
	}

	public void setValue(int element, int component, String value) {
		getElement(element).setComponent(component, value);
	}

	public IntRange getLocation() {
		return location;
	}

	void setLocation(IntRange location) {
		this.location = location;
	}
}
