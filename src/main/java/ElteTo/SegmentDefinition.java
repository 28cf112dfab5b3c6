/*
 * Keeps one segment definition's tag and an ordered list of its entries, to which composites and
 * simple elements are appended in the order they are added.
 */
package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * An EDI segment definition: its tag and its entries, composites and simple elements counted in
 * one order.
 */
class SegmentDefinition extends BaseSegmentDefinition {

	private String tag = "";
	/**
	 * Composites and simple elements share this one list, so index i counts both kinds.
	 */
	private final List<EdiDescription> entries = new ArrayList<>();

	/**
	 * Empties the entries only; the tag stays as it was.
	 */
	public void clear() {
		entries.clear();
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void addComposite(String id, boolean conditional, String name) {
		entries.add(new CompositeDefinition(id, conditional, name));
	}

	/**
	 * Throws ClassCastException when entry i is a simple element.
	 */
	public CompositeDefinition getComposite(int i) {
		return (CompositeDefinition) entries.get(i);
	}

	public void addElement(String id, int type, int minLength, int maxLength, boolean conditional, String name) {
		entries.add(new ElementDefinition(id, type, minLength, maxLength, conditional, name));
	}

	public EdiDescription getElement(int i) {
		return entries.get(i);
	}

	public int getElementCount() {
		return entries.size();
	}
}
