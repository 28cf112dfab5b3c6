package ElteTo;

/**
 * The statement a value conversion runs for.
 */
class StatementContext {
}
