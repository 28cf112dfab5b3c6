package ElteTo;

/**
 * A connection property as the checks see it: its name, the name shown to users, its default and
 * its allowed values (separated by commas; empty when any value goes), and the condition under
 * which it applies (Name=Value1,Value2; empty when always).
 */
public class ValidatorDefinition {

	public final String name;
	public final String displayName;
	public final String defaultValue;
	public final String allowedValues;
	public final String dependsOn;

	public ValidatorDefinition(String name, String displayName, String defaultValue, String allowedValues, String dependsOn) {
		// All fields are final, so a definition never changes after it is built.
		this.name = name;
		this.displayName = displayName;
		this.defaultValue = defaultValue;
		this.allowedValues = allowedValues;
		this.dependsOn = dependsOn;
	}
}
