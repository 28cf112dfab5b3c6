/*
 * Three outcomes of a completion: Complete, None or Partial.
 */
package ElteTo;

public enum CompletionStatus {
    Complete,
    None,
    Partial;
}
