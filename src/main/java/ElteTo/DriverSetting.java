package ElteTo;

/**
 * The driver's settings, as a settings store keeps them.
 */
public enum DriverSetting {
	/** The name of the setting read as QueryPassthrough. */
	QueryPassthroughAlternativeName,
	CultureName,
	FlexibleSchema,
	CaseSensitive,
	UseInternalName,
	SourceResolvesAliases,
	/** The class that opens binary reference columns as streams. */
	BinaryDataOperation
}
