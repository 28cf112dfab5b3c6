package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of data read from or sent to the service: values by name, in the order they were set.
 * A name may hold several values (add appends, set replaces them all); names match in any case.
 */
public class DataRow implements OutputMapping {

	private final List<String> names = new ArrayList<>();
	private final List<Object> values = new ArrayList<>();
	/** The row whose values a name this row has none of takes; null for none. */
	private final DataRow defaults;

	public DataRow() {
		this(null);
	}

	/** A row that reads a name it has no value of from the defaults. */
	public DataRow(DataRow defaults) {
		this.defaults = defaults;
	}

	public DataRow getDefaults() {
		return defaults;
	}

	/** Sets the value of the name, in place of any before. */
	public void set(String name, Object value) {
		int i = indexOf(name, 0);
		if (i < 0) {
			add(name, value);
			return;
		}
		// The value stays at the position of the first match; later values of the name are
		// removed.
		values.set(i, value);
		// Searches again from i + 1 after each removal, because the list has shifted.
		for (int j = indexOf(name, i + 1); j >= 0; j = indexOf(name, i + 1)) {
			names.remove(j);
			values.remove(j);
		}
	}

	/** Adds a value to those of the name. */
	public void add(String name, Object value) {
		names.add(name);
		values.add(value);
	}

	/** The same as set. */
	public void setProperty(String name, Object value) {
		set(name, value);
	}

	/** The same as add. */
	public void addOption(String name, Object value) {
		add(name, value);
	}

	/** The same as add. */
	public void addProperty(String name, Object value) {
		add(name, value);
	}

	/** The same as get. */
	public String getValue(String name) throws SqlException {
		return get(name);
	}

	/** The first value of the name as text; null when it has none. */
	public String get(String name) {
		Object v = getObject(name);
		return v == null ? null : v.toString();
	}

	/** The first value of the name as it was set (else the defaults'); null when it has none. */
	public Object getObject(String name) {
		int i = indexOf(name, 0);
		// Only the first value counts; a value stored as null still stops the lookup in the
		// defaults.
		return i >= 0 ? values.get(i) : defaults == null ? null : defaults.getObject(name);
	}

	/** Every value of the name as text, in order. */
	public List<String> getAll(String name) {
		List<String> list = new ArrayList<>();
		for (int i = indexOf(name, 0); i >= 0; i = indexOf(name, i + 1)) {
			list.add(values.get(i) == null ? null : values.get(i).toString());
		}
		return list;
	}

	/** How many values the name has. */
	public int count(String name) {
		return getAll(name).size();
	}

	public int getValueCount(String name) {
		return count(name);
	}

	public String[] getColumnNames() {
		return names().toArray(new String[0]);
	}

	/** False: one row gives no counts for the columns of a result; they come from the values of each row. */
	@Override
	public boolean hasColumnCounts() {
		return false;
	}

	/** The number of values of each name of this row. */
	@Override
	public java.util.HashMap<String, Integer> getColumnCounts() {
		java.util.HashMap<String, Integer> counts = new java.util.HashMap<>();
		for (String name : names()) {
			counts.put(name, count(name));
		}
		return counts;
	}

	/** The names that have values, each once, in the order they were first set. */
	public List<String> names() {
		List<String> list = new ArrayList<>();
		for (String n : names) {
			boolean seen = false;
			for (String m : list) {
				// Names match in any case; the spelling set first is the one listed.
				seen |= m.equalsIgnoreCase(n);
			}
			if (!seen) {
				list.add(n);
			}
		}
		return list;
	}

	private int indexOf(String name, int from) {
		for (int i = from; i < names.size(); i++) {
			if (names.get(i).equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < names.size(); i++) {
			sb.append(i > 0 ? ", " : "").append(names.get(i)).append('=').append(values.get(i));
		}
		return sb.append('}').toString();
	}
}
