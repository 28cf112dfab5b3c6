package ElteTo;

/**
 * Hands values on unchanged.
 */
class IdentityConverter implements ValueConverter {

	@Override
	public Object convert(Object value, StatementContext context) {
		// The very object given comes back, null included; the context is not read.
		return value;
	}
}
