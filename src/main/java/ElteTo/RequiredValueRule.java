package ElteTo;

/**
 * The check the property table names RequiredBasic: a property must have a value whenever the
 * condition it depends on holds (always, when it has none), the condition's values matched in any
 * case.
 */
public class RequiredValueRule implements ValidationRule {

	public static final RequiredValueRule INSTANCE = new RequiredValueRule();

	@Override
	public ParseResult apply(ValidatorDefinition definition, Object value, Validator validator) {
		// Any value that is not blank passes. A value of only spaces counts as missing.
		if (value != null && !value.toString().trim().isEmpty()) {
			return ParseResult.ofNull();
		}
		String condition = PlatformInfo.coalesce(definition.dependsOn, "");
		int eq = condition.indexOf('=');
		// A condition such as Status=open,closed makes the rule apply only while the named
		// property holds one of the listed values. A condition with no '=', or one starting with
		// it, applies always.
		if (eq > 0 && !PlatformInfo.contains(condition.substring(eq + 1).split(","), validator.getProperty(condition.substring(0, eq)), true)) {
			return ParseResult.ofNull();
		}
		return ParseResult.ofText("A value is required.", true);
	}
}
