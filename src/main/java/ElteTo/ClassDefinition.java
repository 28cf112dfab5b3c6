package ElteTo;

/**
 * A class that a FieldAccessor reads.
 */
public interface ClassDefinition {
}
