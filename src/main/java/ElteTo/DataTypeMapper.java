package ElteTo;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * Between java.sql.Types codes and the driver's type names.
 */
public final class DataTypeMapper {

	private DataTypeMapper() {
	}

	/** The code of a JDBC type name in any case; VARCHAR for string and for names it does not know. */
	public static int toSqlType(String typeName) {
		try {
			// JDBCType.valueOf needs the exact constant name, hence the upper-casing: "varchar"
			// gives VARCHAR's code 12.
			return JDBCType.valueOf(typeName.toUpperCase()).getVendorTypeNumber();
		} catch (IllegalArgumentException | NullPointerException e) {
			// A null name lands here through the NullPointerException of toUpperCase.
			return Types.VARCHAR;
		}
	}

	/** The type's name as the catalogue gives it. */
	public static String normalizeName(int type) {
		return DataTypeUtil.typeName(type);
	}
}
