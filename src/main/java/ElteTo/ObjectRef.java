package ElteTo;

/**
 * A reference to an object: its type, and its path or its id.
 */
class ObjectRef {

	private final ObjectType type;
	private final String path;
	private final String id;

	ObjectRef(ObjectType type, String path, String id) {
		this.type = type;
		this.path = path;
		this.id = id;
	}

	public ObjectType getType() {
		return type;
	}

	/**
	 * An empty path counts as no path, the same as null.
	 */
	public boolean hasPath() {
		return path != null && !path.isEmpty();
	}

	public String getPath() {
		return path;
	}

	public String getId() {
		return id;
	}
}
