/*
 * Computes one double result from an array of double arguments, and may throw.
 */
package ElteTo;

interface NumericEvaluator {
	double evaluate(double[] arguments) throws Exception;
}
