package ElteTo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the rules of one normalization share: the statement, the values of its @variables, and the
 * rows a rule that runs a statement puts out.
 */
public class VisitContext {

	private final SqlStatement statement;
	/**
	 * Insertion order is kept, so variables list in the order they were first set.
	 */
	private final Map<String, Object> variables = new LinkedHashMap<>();
	/**
	 * The live list: rules add their rows to it directly.
	 */
	private final List<Object[]> rows = new ArrayList<>();

	public VisitContext(SqlStatement statement) {
		this.statement = statement;
	}

	public SqlStatement getStatement() {
		return statement;
	}

	/** Variable values by name, @ included. */
	public Map<String, Object> getVariables() {
		return variables;
	}

	public List<Object[]> getRows() {
		return rows;
	}
}
