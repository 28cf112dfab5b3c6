package ElteTo;

/**
 * One named-property request to a component: a read of the property, or a write of a value.
 */
class PropertyRequest {

	private final String name;
	private final String value;

	/** A null value makes the request a read. */
	PropertyRequest(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public boolean isNamed(String property) {
		// Case is ignored, so "Timeout" matches "timeout".
		return name.equalsIgnoreCase(property);
	}

	public boolean isGet() {
		return value == null;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public boolean getBoolean() {
		return PlatformInfo.toBoolean(value, false);
	}

	public int getInt() {
		// Spaces around the number are allowed. A read request has a null value, so it throws
		// here.
		return Integer.parseInt(value.trim());
	}
}
