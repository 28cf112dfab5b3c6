/*
 * Rewrites every visited condition so NOT is pushed inward toward the comparisons. rewrite walks
 * AND/OR trees and hands each NOT to negate. negate flips comparison operators, applies De
 * Morgan's laws to AND/OR and cancels double negation. Conditions that cannot be flipped keep an
 * explicit NOT. Example: NOT (x < 5 AND y = 2) becomes x >= 5 OR y != 2.
 */
package ElteTo;

public class NotRewriter
    extends StatementWalker {
    public NotRewriter() {
    }

    @Override
    protected Condition visitCondition(Condition condition) throws Exception {
        // The superclass method is not called here; rewrite does its own recursion through AND/OR
        // operands.
        return NotRewriter.rewrite(condition);
    }

    /**
     * Returns the condition with its NOTs pushed inward; anything other than an AND/OR or a NOT
     * over a condition comes back unchanged, as does a NOT over a plain expression.
     */
    private static Condition rewrite(Condition condition) throws Exception {
        Condition rewrittenCondition = condition;
        if (condition instanceof LogicalCondition) {
            LogicalCondition logicalCondition = (LogicalCondition)condition;
            Expression expression = logicalCondition.getLeft();
            Expression expression2 = logicalCondition.getRight();
            if (expression instanceof Condition) {
                // Both operands are rewritten so that NOTs nested anywhere under an AND/OR tree
                // are reached; non-condition operands are kept as they are.
                expression = NotRewriter.rewrite((Condition)expression);
            }
            if (expression2 instanceof Condition) {
                expression2 = NotRewriter.rewrite((Condition)expression2);
            }
            // A new node is built even when neither side changed, so an AND/OR input never comes
            // back as the same object.
            rewrittenCondition = new LogicalCondition(expression, logicalCondition.getOperator(), expression2);
        } else if (condition instanceof NotCondition) {
            Expression expression = ((NotCondition)condition).getOperand();
            if (expression instanceof Condition) {
                // The NOT is dropped and replaced by the negated form of its operand.
                rewrittenCondition = NotRewriter.negate((Condition)expression);
            }
        }
        return rewrittenCondition;
    }

    /**
     * Returns a condition equivalent to NOT condition, with no NOT left on top wherever an
     * operator can be flipped.
     */
    private static Condition negate(Condition condition) throws Exception {
        Condition rewrittenCondition = condition;
        if (condition instanceof InCondition) {
            // IN and EXISTS condition nodes have no flipped form here, so they stay wrapped in
            // NOT.
            rewrittenCondition = new NotCondition(condition);
        } else if (condition instanceof ExistsCondition) {
            rewrittenCondition = new NotCondition(condition);
        } else if (condition instanceof LogicalCondition) {
            LogicalCondition logicalCondition = (LogicalCondition)condition;
            Expression expression = logicalCondition.getLeft();
            Expression expression2 = logicalCondition.getRight();
            // By De Morgan's laws, AND becomes OR and any other operator becomes AND, with each
            // side wrapped in NOT; rewrite then pushes those NOTs further down. Example: NOT (a OR
            // b) becomes NOT a AND NOT b.
            LogicalOperator logicalOperator = logicalCondition.getOperator() == LogicalOperator.And ? LogicalOperator.Or : LogicalOperator.And;
            Condition deMorgan = new LogicalCondition(new NotCondition(expression), logicalOperator, new NotCondition(expression2));
            rewrittenCondition = NotRewriter.rewrite(deMorgan);
        } else if (condition instanceof NotCondition) {
            // A double negation cancels, leaving the inner operand, which is then rewritten; a
            // plain operand (not a Condition) keeps both NOTs.
            Expression operand = ((NotCondition)condition).getOperand();
            rewrittenCondition = operand instanceof Condition ? NotRewriter.rewrite((Condition)operand) : new NotCondition(condition);
        } else if (condition instanceof ComparisonCondition) {
            ComparisonCondition comparisonCondition = (ComparisonCondition)condition;
            // Each operator maps to its complement with the operands reused unchanged: for example
            // x < 5 becomes x >= 5, and IS becomes IS_NOT.
            switch (comparisonCondition.getOperator()) {
                case SMALLER: {
                    rewrittenCondition = new ComparisonCondition(comparisonCondition.getLeft(), FilterOperator.BIGGER_EQUAL, comparisonCondition.getRight());
                    break;
                }
                case EQUAL: {
                    rewrittenCondition = new ComparisonCondition(comparisonCondition.getLeft(), FilterOperator.NOT_EQUAL, comparisonCondition.getRight());
                    break;
                }
                case IN: {
                    rewrittenCondition = new ComparisonCondition(comparisonCondition.getLeft(), FilterOperator.NOT_IN, comparisonCondition.getRight());
                    break;
                }
                case LIKE: {
                    // LIKE has no complementary operator here, so the comparison is kept under
                    // NOT.
                    rewrittenCondition = new NotCondition(comparisonCondition);
                    break;
                }
                case BIGGER: {
                    rewrittenCondition = new ComparisonCondition(comparisonCondition.getLeft(), FilterOperator.SMALLER_EQUAL, comparisonCondition.getRight());
                    break;
                }
                case NOT_IN: {
                    rewrittenCondition = new ComparisonCondition(comparisonCondition.getLeft(), FilterOperator.IN, comparisonCondition.getRight());
                    break;
                }
                case NOT_EQUAL: {
                    rewrittenCondition = new ComparisonCondition(comparisonCondition.getLeft(), FilterOperator.EQUAL, comparisonCondition.getRight());
                    break;
                }
                case IS_NOT: {
                    rewrittenCondition = new ComparisonCondition(comparisonCondition.getLeft(), FilterOperator.IS, comparisonCondition.getRight());
                    break;
                }
                case BIGGER_EQUAL: {
                    rewrittenCondition = new ComparisonCondition(comparisonCondition.getLeft(), FilterOperator.SMALLER, comparisonCondition.getRight());
                    break;
                }
                case CUSTOM: {
                    // A custom operator supplies its own negation through getNegatedOperator.
                    rewrittenCondition = new ComparisonCondition(comparisonCondition.getLeft(), comparisonCondition.getNegatedOperator(), comparisonCondition.getRight());
                    break;
                }
                case SMALLER_EQUAL: {
                    rewrittenCondition = new ComparisonCondition(comparisonCondition.getLeft(), FilterOperator.BIGGER, comparisonCondition.getRight());
                    break;
                }
                case IS: {
                    rewrittenCondition = new ComparisonCondition(comparisonCondition.getLeft(), FilterOperator.IS_NOT, comparisonCondition.getRight());
                    break;
                }
                case DISTINCT_FROM: {
                    rewrittenCondition = new ComparisonCondition(comparisonCondition.getLeft(), FilterOperator.NOT_DISTINCT_FROM, comparisonCondition.getRight());
                    break;
                }
                case FALSE: {
                    // FALSE stays under NOT rather than being flipped.
                    rewrittenCondition = new NotCondition(comparisonCondition);
                    break;
                }
                case NOT_DISTINCT_FROM: {
                    rewrittenCondition = new ComparisonCondition(comparisonCondition.getLeft(), FilterOperator.DISTINCT_FROM, comparisonCondition.getRight());
                    break;
                }
                default: {
                    // Any operator without a case here keeps an explicit NOT, so its meaning is
                    // preserved.
                    rewrittenCondition = new NotCondition(comparisonCondition);
                    break;
                }
            }
        }
        return rewrittenCondition;
    }
}
