package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text at a separator and hands out the parts in turn; empty parts only when allowed.
 */
class LineSplitter {

	private final List<String> parts = new ArrayList<>();
	private boolean allowEmpty;
	private int next;

	public void init(String text, String separator) {
		parts.clear();
		next = 0;
		// The separator is quoted so it matches literally; -1 keeps trailing empty parts, which
		// hasNext then handles.
		for (String part : text.split(java.util.regex.Pattern.quote(separator), -1)) {
			parts.add(part);
		}
	}

	public void setAllowEmpty(boolean allowEmpty) {
		this.allowEmpty = allowEmpty;
	}

	public boolean hasNext() {
		while (!allowEmpty && next < parts.size() && parts.get(next).isEmpty()) {
			next++;
		}
		// A final empty part is never handed out, even when empty parts are allowed: "a,,b," gives
		// a, "", b.
		return next < parts.size() && !(next == parts.size() - 1 && parts.get(next).isEmpty());
	}

	public String next() {
		// Skips empty parts first; past the end, get throws IndexOutOfBoundsException.
		hasNext();
		return parts.get(next++);
	}
}
