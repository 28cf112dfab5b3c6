package ElteTo;

/**
 * A field that a FieldAccessor reads.
 */
public interface FieldDefinition {
}
