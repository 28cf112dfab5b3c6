/*
 * Holds a composite element's id, name and conditional flag and its components in the order added.
 * addComponent derives each component's id, and getComponent reads components back by zero-based
 * index.
 */
package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * A composite EDI element: its components in order.
 */
class CompositeDefinition extends EdiDescription {

	public final boolean conditional;
	private final List<ElementDefinition> components = new ArrayList<>();

	CompositeDefinition(String id, boolean conditional, String name) {
		this.id = id;
		this.conditional = conditional;
		this.name = name;
	}

	public void addComponent(int type, int minLength, int maxLength, boolean conditional, String name) {
		// The suffix is the 1-based position in two digits: the third component of composite X
		// gets X03. From the hundredth on, it has three digits.
		components.add(new ElementDefinition(id + String.format("%02d", components.size() + 1), type, minLength, maxLength, conditional, name));
	}

	public EdiDescription getComponent(int i) {
		return components.get(i);
	}

	public int getComponentCount() {
		return components.size();
	}
}
