package ElteTo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Types;

/**
 * The type of a computed column: its java.sql.Types code, precision, scale and size.
 */
public class ColumnType {

	public final int sqlType;
	public final int precision;
	public final int scale;
	public final int size;

	public ColumnType(int sqlType, int precision, int scale, int size) {
		this.sqlType = sqlType;
		this.precision = precision;
		this.scale = scale;
		this.size = size;
	}

	/** The JDBC type whose Java class holds values of the SQL type. */
	static int jdbcType(int sqlType) {
		// Folds types that share a Java class onto one, so convert needs one case per class. For
		// example, NCHAR and LONGVARCHAR become VARCHAR, and FLOAT becomes DOUBLE.
		switch (sqlType) {
		case Types.CHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
			return Types.VARCHAR;
		case Types.TINYINT:
		case Types.SMALLINT:
			return Types.INTEGER;
		case Types.REAL:
		case Types.FLOAT:
			return Types.DOUBLE;
		case Types.NUMERIC:
			return Types.DECIMAL;
		case Types.BIT:
			return Types.BOOLEAN;
		// Other codes, such as BIGINT, DATE or BLOB, map to themselves.
		default:
			return sqlType;
		}
	}

	/**
	 * The value as the JDBC type asks: text, a whole or decimal number (at the scale), a double, a
	 * boolean, a date, time or timestamp (from text in JDBC escape form, a timestamp also in ISO 8601
	 * form), or bytes. Null stays null.
	 */
	static Object convert(Object value, int jdbcType, int scale) throws SqlException {
		if (value == null) {
			return null;
		}
		try {
			// The requested type is folded first, so CHAR converts as VARCHAR and SMALLINT as
			// INTEGER.
			switch (jdbcType(jdbcType)) {
			case Types.VARCHAR:
				return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value.toString();
			case Types.INTEGER:
				// A Number is narrowed without rounding (3.9 gives 3). Text is trimmed, then
				// parsed.
				return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
			case Types.BIGINT:
				return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
			case Types.DOUBLE:
				return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
			case Types.DECIMAL:
				// Numbers also go through their text, then round half up to the scale: "2.345" at
				// scale 2 gives 2.35.
				return new BigDecimal(value.toString().trim()).setScale(scale, RoundingMode.HALF_UP);
			case Types.BOOLEAN:
				// Any nonzero number is true. Other text falls to PlatformInfo.toBoolean with
				// false as its default.
				return value instanceof Boolean ? value : value instanceof Number ? ((Number) value).doubleValue() != 0
						: PlatformInfo.toBoolean(value.toString().trim(), false);
			case Types.DATE:
				return value instanceof java.util.Date ? new java.sql.Date(((java.util.Date) value).getTime()) : java.sql.Date.valueOf(value.toString().trim());
			case Types.TIME:
				return value instanceof java.util.Date ? new java.sql.Time(((java.util.Date) value).getTime()) : java.sql.Time.valueOf(value.toString().trim());
			case Types.TIMESTAMP:
				// Text containing "T" is read as ISO 8601. Other text must be in JDBC escape form,
				// yyyy-mm-dd hh:mm:ss[.f...].
				return value instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date) value).getTime())
						: value.toString().contains("T") ? new java.sql.Timestamp(DateValue.parse(value.toString(), false, true).toMillis())
						: java.sql.Timestamp.valueOf(value.toString().trim());
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return value instanceof byte[] ? value : value.toString().getBytes(StandardCharsets.UTF_8);
			default:
				break;
			}
		} catch (IllegalArgumentException e) {
			throw Exceptions.wrap(e, ErrorCategory.SQL);
		}
		// Reached only for types with no case above, such as ARRAY or STRUCT.
		throw Exceptions.create(ErrorCategory.SQL, "Cannot convert {0} to JDBC type {1}.", value, jdbcType);
	}
}
