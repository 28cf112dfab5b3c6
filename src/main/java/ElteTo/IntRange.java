package ElteTo;

/**
 * Holds a start and an end int as public, mutable fields.
 */
class IntRange {

   public int start;

   public int end;

}
