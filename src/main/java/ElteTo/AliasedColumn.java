package ElteTo;

/**
 * A result column that stands for another under its alias: the alias target.
 */
public class AliasedColumn extends ResultColumn {

	/**
	 * This is kept as given; nothing here checks it.
	 */
	private final String aliasTarget;

	public AliasedColumn(String name, String alias, RowList<Expression> expressions, boolean resolved, String dataType, String aliasTarget) {
		super(name, alias, expressions, resolved, dataType);
		this.aliasTarget = aliasTarget;
	}

	public String getAliasTarget() {
		return aliasTarget;
	}
}
