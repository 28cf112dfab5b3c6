package ElteTo;

import java.util.List;

/**
 * Makes the columns of a procedure's result.
 */
public final class ColumnFactory {

	private ColumnFactory() {
	}

	public static ColumnInfo create(String catalog, String schema, String procedure, String name, String size, int index, String typeName,
			boolean key, boolean nullable, String defaultValue, String description, String label, String scale, boolean readOnly,
			List<String> values, boolean hidden) {
		// A size that is not a number gives 0; it serves as both precision and size.
		int length = PlatformInfo.toInt(size, 0);
		// The procedure stands as the table; an empty label falls back to the name.
		return new ItemRecord(index, procedure, name, null, name, null, PlatformInfo.isEmpty(label) ? name : label, length,
				PlatformInfo.toInt(scale, 0), length, nullable ? 1 : 0, hidden ? 1 : 0, key, false, false, false, readOnly, false, false,
				typeName, defaultValue, values);
	}

	/** The type name of a java.sql.Types code. */
	public static String toTypeName(int type) {
		try {
			// An unknown code makes valueOf throw and gives string, while Types.INTEGER gives
			// integer.
			return java.sql.JDBCType.valueOf(type).getName().toLowerCase();
		} catch (IllegalArgumentException e) {
			return "string";
		}
	}

	/** Whether the procedure is one the driver's connectors run themselves, rather than an operation of the Vault. */
	public static boolean isBuiltInProcedure(String name) {
		// A null name is never built-in.
		return name != null && BaseConnector.handlerOf(name) != null;
	}
}
