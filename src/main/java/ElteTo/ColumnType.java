package ElteTo;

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
		default:
			return sqlType;
		}
	}
}
