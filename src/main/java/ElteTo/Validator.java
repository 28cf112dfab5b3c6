package ElteTo;

/**
 * Who the connection properties are checked for; the checks read nothing of it yet.
 */
public interface Validator {
}
