/*
 * Lists join kinds, including left semi and left anti joins, plus a NONE member.
 */
package ElteTo;

public enum JoinType {
    LEFT,
    RIGHT,
    FULL,
    INNER,
    CROSS,
    NATURAL,
    COMMA,
    LEFT_SEMI,
    LEFT_ANTI,
    NONE;

}
