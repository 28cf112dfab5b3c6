package ElteTo;

import java.util.Arrays;
import java.util.List;

/**
 * An EDI message definition: its segment definitions in order.
 */
class MessageDefinition {

	private final List<SegmentDefinition> entries;

	MessageDefinition(SegmentDefinition... entries) {
		// A fixed-size list over the given array.
		this.entries = Arrays.asList(entries);
	}

	public SegmentDefinition getEntry(int i) {
		return entries.get(i);
	}

	/** The definition of a segment tag, or null. */
	public SegmentDefinition findType(String tag) {
		for (SegmentDefinition d : entries) {
			// The first definition with the tag wins; tags are compared by case.
			if (d.getTag().equals(tag)) {
				return d;
			}
		}
		return null;
	}
}
