/*
 * Treats two records as matching when their types are equal (two nulls count as equal) and one
 * record's name equals the other's alias, checked in both directions.
 */
package ElteTo;

/**
 * Matches two expressions for their similarity.
 */
final class ExpressionMatcher {

   public boolean matches(ObjectRecord one, ObjectRecord other) {
      if (!java.util.Objects.equals(one.getType(), other.getType()))
         return false;
      boolean b = PlatformInfo.equalsText(one.getName(), other.getAlias());
      b |= PlatformInfo.equalsText(other.getName(), one.getAlias());
      return b;
   }

}
