package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * One side of a comparison as MetadataProvider.resolveOperands reads it: the column it names and
 * that column's name in the Vault, or the literal's text; an IN list gives its values.
 */
public class Operand {

	/**
	 * Public and set directly; getValue returns it as it is.
	 */
	public String text;
	private ColumnInfo column;
	/**
	 * Never replaced: getValues gives this same list, so values are added through it.
	 */
	private final List<String> values = new ArrayList<>();

	public ColumnInfo getColumn() {
		return column;
	}

	void setColumn(ColumnInfo column) {
		this.column = column;
	}

	public String getValue() {
		return text;
	}

	public List<String> getValues() {
		return values;
	}
}
