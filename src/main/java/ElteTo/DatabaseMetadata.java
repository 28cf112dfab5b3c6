package ElteTo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a session is connected to: its database and schema, and its system variables, global and
 * of the session.
 */
public class DatabaseMetadata {

	private final Object database;
	private final Object schema;
	/**
	 * Insertion order keeps variables in the order they were added.
	 */
	private final Map<String, Object> globalVariables = new LinkedHashMap<>();
	private final Map<String, Object> sessionVariables = new LinkedHashMap<>();

	public DatabaseMetadata(Object database, Object schema) {
		this.database = database;
		this.schema = schema;
	}

	/** The database the session is connected to. */
	public Object getDatabase() {
		return database;
	}

	/** The session's schema. */
	public Object getSchema() {
		return schema;
	}

	/**
	 * Returns the live map, not a copy, so callers add variables through it.
	 */
	public Map<String, Object> getVariables(boolean global) {
		return global ? globalVariables : sessionVariables;
	}
}
