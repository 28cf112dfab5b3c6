package ElteTo;

/**
 * A condition: an expression that is true or false.
 */
public abstract class Condition extends ObjectRecord {
}
