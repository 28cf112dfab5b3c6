package ElteTo;

/**
 * A check of a connection property's value.
 */
public interface ValidationRule {

	/** Null when the value passes; a message otherwise, flagged when no more checks of the property should run. */
	ParseResult apply(ValidatorDefinition definition, Object value, Validator validator) throws SqlException;
}
