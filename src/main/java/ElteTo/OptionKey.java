/*
 * Wraps an option name as a map key that compares by the name alone.
 */
package ElteTo;

/**
 * The name of a configuration option.
 */
public final class OptionKey {

	private final String name;

	public OptionKey(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		// Case-sensitive: "Tracing" and "tracing" are different keys.
		return o instanceof OptionKey && ((OptionKey) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
