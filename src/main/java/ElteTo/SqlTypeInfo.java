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
		int[] a;
		switch (sqlType) {
		case Types.DOUBLE:
		case Types.FLOAT:
			a = new int[] {15, 0, 22};
			break;
		case Types.REAL:
			a = new int[] {7, 0, 13};
			break;
		case Types.BIGINT:
			a = new int[] {19, 0, 20};
			break;
		case Types.INTEGER:
			a = new int[] {10, 0, 11};
			break;
		case Types.SMALLINT:
			a = new int[] {5, 0, 6};
			break;
		case Types.TINYINT:
			a = new int[] {3, 0, 4};
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
			a = new int[] {38, 0, 40};
			break;
		case Types.DATE:
			a = new int[] {10, 0, 10};
			break;
		case Types.TIME:
			a = new int[] {8, 0, 8};
			break;
		case Types.TIMESTAMP:
			a = new int[] {26, 6, 26};
			break;
		case Types.BIT:
		case Types.BOOLEAN:
			a = new int[] {1, 0, 1};
			break;
		default:
			a = new int[] {255, 0, 255};
		}
		if (unsigned && a[2] > a[0]) {
			a[2]--;
		}
		a[0] = precision == null ? a[0] : precision;
		a[1] = scale == null ? a[1] : scale;
		a[2] = size == null ? a[2] : size;
		return a;
	}
}
