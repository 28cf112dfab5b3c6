package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * One element of an EDI segment: a simple value, or a composite of components.
 */
class DataElement {

	/**
	 * Empty, not null, until set.
	 */
	private String text = "";
	private final List<ComponentValue> components = new ArrayList<>();

	/** The components of a composite; none for a simple value. */
	public int getComponentCount() {
		return components.size();
	}

	public ComponentValue getComponent(int i) {
		return components.get(i);
	}

	/** The value; for a composite its components joined by ':'. */
	public String getText() {
		return text;
	}

	void setText(String text) {
		this.text = text;
		// A simple value drops any earlier components.
		components.clear();
	}

	void setComponent(int i, String value) {
		// Pads missing components with empty ones. For example, setComponent(2, "X") on an empty
		// element gives the text "::X".
		while (components.size() <= i) {
			components.add(new ComponentValue(""));
		}
		components.set(i, new ComponentValue(value));
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < components.size(); k++) {
			sb.append(k > 0 ? ":" : "").append(components.get(k).getText());
		}
		// Rebuilt on every set, so the text always matches the components.
		text = sb.toString();
	}
}
