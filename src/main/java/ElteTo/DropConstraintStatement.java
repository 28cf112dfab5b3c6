/*
 * Holds the condition of a DROP CONSTRAINT statement; the base statement receives that statement
 * type and null.
 */
package ElteTo;

public class DropConstraintStatement extends SqlStatement
{
	private final Condition constraint;
	
	public DropConstraintStatement(Condition constraint) {
		super(StatementType.DROP_CONSTRAINT, null);
		this.constraint = constraint;
	}
	
	public Condition getConstraint() {
		return constraint;
	}
}
