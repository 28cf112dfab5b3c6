package ElteTo;

/**
 * Where an expression was parsed; the functions read nothing of it.
 */
public interface ParseScope {
}
