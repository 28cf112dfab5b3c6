package ElteTo;

/**
 * Base of the SSH protocol helpers.
 */
abstract class SshBase {
}
