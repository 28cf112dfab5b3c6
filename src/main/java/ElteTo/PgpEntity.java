package ElteTo;

/**
 * An entity of an OpenPGP key: a key, subkey or user ID with its signatures.
 */
abstract class PgpEntity {
}
