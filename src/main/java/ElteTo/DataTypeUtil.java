package ElteTo;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * What cursors know of java.sql.Types codes and table names.
 */
final class DataTypeUtil {

	private DataTypeUtil() {
	}

	/** The type's JDBC name; UNKNOWN for a code that is no java.sql.Types code. */
	static String typeName(int type) {
		try {
			// JDBCType.valueOf(int) throws IllegalArgumentException for a code with no constant.
			return JDBCType.valueOf(type).getName();
		} catch (IllegalArgumentException e) {
			return "UNKNOWN";
		}
	}

	/** DUAL, the placeholder table, has no internal column names. */
	static boolean isReservedName(String tableName) {
		return PlatformInfo.equalsIgnoreCase("DUAL", tableName);
	}

	/** The type that holds the unsigned values of a whole number type: the next wider one. */
	static int baseType(int type) {
		switch (type) {
		case Types.TINYINT:
			return Types.SMALLINT;
		case Types.SMALLINT:
			return Types.INTEGER;
		case Types.INTEGER:
			return Types.BIGINT;
		case Types.BIGINT:
			// BIGINT has no wider whole number type, so its unsigned values need DECIMAL.
			return Types.DECIMAL;
		default:
			// DECIMAL and every non-integer type map to themselves.
			return type;
		}
	}

	/** Whether a value of the one type can be read as the other: two number types are. */
	static boolean isCompatible(int requested, int type) {
		// Only number to number: INTEGER and DOUBLE are compatible, INTEGER and VARCHAR are not.
		return requested == type || isNumber(requested) && isNumber(type);
	}

	private static boolean isNumber(int t) {
		return t == Types.TINYINT || t == Types.SMALLINT || t == Types.INTEGER || t == Types.BIGINT || t == Types.DECIMAL
				|| t == Types.NUMERIC || t == Types.REAL || t == Types.FLOAT || t == Types.DOUBLE;
	}
}
