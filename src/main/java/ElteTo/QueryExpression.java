package ElteTo;

/**
 * A query: a SELECT, or a UNION of queries.
 */
public interface QueryExpression {
}
