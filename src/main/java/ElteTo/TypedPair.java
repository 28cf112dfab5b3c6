/*
 * A BasePair for the given key and value, always built with 3 as the third argument.
 */
package ElteTo;

public class TypedPair extends BasePair {

    public TypedPair(final Object k, final Object v) {
        super(k, v, 3);
    }
}
