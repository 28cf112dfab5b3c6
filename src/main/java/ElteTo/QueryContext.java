package ElteTo;

/**
 * What a statement is normalized for; the rules read nothing of it.
 */
public interface QueryContext {
}
