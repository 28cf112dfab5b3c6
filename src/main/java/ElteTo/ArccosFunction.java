package ElteTo;

/**
 * Returns the arccosine, in radians, of a number.
 */
public class ArccosFunction extends MathFunction {

	public ArccosFunction() {
		super("ACOS", 8, 1, 1);
	}

	@Override
	public Object evaluate(FunctionContext context, Object[] objects) throws Exception {
		validateArguments(objects);
		if (isNull(objects[0])) {
			return null;
		}
		// A value that cannot be converted becomes -2, which lies outside the valid range and so
		// gives null.
		float num = NumberUtil.toFloat(objects[0], -2f);
		// Inputs outside [-1, 1] return null instead of NaN.
		if (-1f > num || 1f < num) {
			return null;
		}
		double ret = Math.acos(num);
		return toResult(ret);
	}
}
