package ElteTo;

/**
 * A relation a FROM clause reads from.
 */
public abstract class ClauseNode extends Expression {
}
