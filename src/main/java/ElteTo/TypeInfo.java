/*
 * Each method asks SqlTypeInfo for the type's attributes with no other context and takes one slot:
 * precision at 0, scale at 1, column size at 2.
 */
package ElteTo;

/**
 * The size, precision and scale of java.sql.Types types.
 */
public class TypeInfo {

	public int getColumnSize(int type) {
		return SqlTypeInfo.getAttributes(null, type, null, null, null, false)[2];
	}

	public int getPrecision(int type) {
		return SqlTypeInfo.getAttributes(null, type, null, null, null, false)[0];
	}

	public int getScale(int type) {
		return SqlTypeInfo.getAttributes(null, type, null, null, null, false)[1];
	}
}
