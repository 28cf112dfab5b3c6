package ElteTo;

/**
 * Signs a session in; its members come with the code that uses them.
 */
public interface ConnectionAuthenticator {
}
