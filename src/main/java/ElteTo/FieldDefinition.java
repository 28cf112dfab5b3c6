package ElteTo;

/**
 * A field that a FieldAccessor reads; its members come with the code that uses them.
 */
public interface FieldDefinition {
}
