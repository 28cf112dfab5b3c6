/*
 * SQL ACOS function that takes exactly one argument and returns a DOUBLE.
 */
package ElteTo;

/**
 * Returns the arccosine, in radians, of a number.
 */
public class ArccosFunction extends BuiltinFunction {

	public ArccosFunction() {
		super("ACOS", java.sql.Types.DOUBLE, 1, 1);
	}

	@Override
	public Object invoke(AbstractSessionContext context, Object[] objects) throws Exception {
		validateArguments(objects);
		if (isNull(objects[0])) {
			return null;
		}
		double num = PlatformInfo.toDouble(objects[0], -2d);
		if (-1d > num || 1d < num) {
			return null;
		}
		double ret = Math.acos(num);
		return toResult(ret);
	}
}
