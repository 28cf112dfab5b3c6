package ElteTo;

/**
 * A parameter of a procedure as its metadata describes it.
 */
class ProcedureParameter {
	String name;
	/** The allowed values, separated by commas. */
	String values;
	/**
	 * Kept as text, whatever the parameter's type.
	 */
	String defaultValue;
	String description;
	boolean required;
	String type;
	boolean supportsStreams;
}
