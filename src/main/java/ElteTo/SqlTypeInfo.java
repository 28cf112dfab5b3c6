package ElteTo;

import java.sql.Types;

/**
 * The precision, scale and display size of a java.sql.Types type.
 */
final class SqlTypeInfo {

	private SqlTypeInfo() {
	}

	/**
	 * {precision, scale, display size} of the type; a given precision, scale or size replaces the
	 * type's own, and an unsigned whole number takes one place less for the sign.
	 */
	static int[] getAttributes(Object connection, int sqlType, Integer precision, Integer scale, Integer size, boolean unsigned) {
		int[] attributes;
		switch (sqlType) {
		case Types.DOUBLE:
		case Types.FLOAT:
			attributes = new int[] {15, 0, 22};
			break;
		case Types.REAL:
			attributes = new int[] {7, 0, 13};
			break;
		case Types.BIGINT:
			attributes = new int[] {19, 0, 20};
			break;
		case Types.INTEGER:
			attributes = new int[] {10, 0, 11};
			break;
		case Types.SMALLINT:
			attributes = new int[] {5, 0, 6};
			break;
		case Types.TINYINT:
			attributes = new int[] {3, 0, 4};
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
			attributes = new int[] {38, 0, 40};
			break;
		case Types.DATE:
			attributes = new int[] {10, 0, 10};
			break;
		case Types.TIME:
			attributes = new int[] {8, 0, 8};
			break;
		case Types.TIMESTAMP:
			attributes = new int[] {26, 6, 26};
			break;
		case Types.BIT:
		case Types.BOOLEAN:
			attributes = new int[] {1, 0, 1};
			break;
		default:
			// Any type not listed gets 255 for precision and size.
			attributes = new int[] {255, 0, 255};
		}
		// The sign place comes off the type's own size before a given size replaces it, so a given
		// size is kept as is. E.g. unsigned INTEGER: size 11 becomes 10; DATE, BIT and the default
		// have size equal to precision and keep it.
		if (unsigned && attributes[2] > attributes[0]) {
			attributes[2]--;
		}
		attributes[0] = precision == null ? attributes[0] : precision;
		attributes[1] = scale == null ? attributes[1] : scale;
		attributes[2] = size == null ? attributes[2] : size;
		return attributes;
	}
}
