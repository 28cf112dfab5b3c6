package ElteTo;

/**
 * Signs a session in.
 */
public interface ConnectionAuthenticator {
}
