package ElteTo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a session is connected to: its database and schema, and its system variables, global and
 * of the session.
 */
public class DatabaseMetadata {

	private final Object connection;
	private final Object value;
	private final Map<String, Object> globalVariables = new LinkedHashMap<>();
	private final Map<String, Object> sessionVariables = new LinkedHashMap<>();

	public DatabaseMetadata(Object database, Object schema) {
		this.connection = database;
		this.value = schema;
	}

	/** The database the session is connected to. */
	public Object getConnection() {
		return connection;
	}

	/** The session's schema. */
	public Object getValue() {
		return value;
	}

	public Map<String, Object> getVariables(boolean global) {
		return global ? globalVariables : sessionVariables;
	}
}
