package ElteTo;

import java.util.List;

/**
 * The parameters and result columns of a stored procedure, one row each in the shape of JDBC's
 * getProcedureColumns (PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME, COLUMN_NAME, COLUMN_TYPE,
 * DATA_TYPE, PRECISION, SCALE, ORDINAL_POSITION).
 */
public class ProcedureMetadata {

	private final List<DataRow> parameters;

	public ProcedureMetadata(List<DataRow> parameters) {
		this.parameters = parameters;
	}

	/**
	 * The other getters take an index from 0 to this count minus one; an index outside that range
	 * throws from List.get.
	 */
	public int getParameterCount() {
		return parameters.size();
	}

	/** The DatabaseMetaData procedureColumn kind: 1 in, 2 in-out, 3 result column, 4 out, 5 return. */
	public int getParameterType(int index) {
		return number(index, "COLUMN_TYPE");
	}

	public String getCatalog(int index) {
		return parameters.get(index).get("PROCEDURE_CAT");
	}

	public String getSchema(int index) {
		return parameters.get(index).get("PROCEDURE_SCHEM");
	}

	public String getProcedureName(int index) {
		return parameters.get(index).get("PROCEDURE_NAME");
	}

	public String getParameterName(int index) {
		return parameters.get(index).get("COLUMN_NAME");
	}

	public int getPrecision(int index) {
		return number(index, "PRECISION");
	}

	public int getScale(int index) {
		return number(index, "SCALE");
	}

	public int getOrdinal(int index) {
		return number(index, "ORDINAL_POSITION");
	}

	/** The java.sql.Types code. */
	public int getDataType(int index) {
		return number(index, "DATA_TYPE");
	}

	/**
	 * A value that is missing or does not read as a number gives 0, so a parameter without a
	 * precision or scale does not fail.
	 */
	private int number(int index, String name) {
		return PlatformInfo.toInt(parameters.get(index).get(name), 0);
	}
}
