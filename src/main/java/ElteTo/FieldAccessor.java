package ElteTo;

/**
 * Access to field definitions and field values.
 */
public interface FieldAccessor {

  /** @return child class definitions. */
  ClassDefinition[] getChildren();

  /**
   * @param field the field definition.
   * @return a name for the field.
   */
  String getName(FieldDefinition field);

  /**
   * @param field the field definition.
   * @param bit to get.
   * @return true if the flag is set.
   */
  boolean hasFlag(FieldDefinition field, int bit);

  /**
   * @param instance the object holding the value.
   * @param field the field definition.
   * @param rowNumber a row number if any.
   * @return a value pulled from an instance.
   */
  Object getValue(Object instance,
                         FieldDefinition field, int rowNumber);

}
