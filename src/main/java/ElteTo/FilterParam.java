package ElteTo;

/**
 * A condition the Vault applies through its URL: a parameter name, its value, the operator and the
 * column it tests (null for a parameter of no column, such as sort or depth).
 */
public class FilterParam {

	private final String name;
	/**
	 * Only the value can change, so a filter can be rewritten without being rebuilt.
	 */
	private String value;
	private final FilterOperator operator;
	private final ColumnInfo column;

	public FilterParam(String name, String value, FilterOperator operator, ColumnInfo column) {
		this.name = name;
		this.value = value;
		this.operator = operator;
		this.column = column;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public FilterOperator getOperator() {
		return operator;
	}

	public ColumnInfo getColumn() {
		return column;
	}
}
