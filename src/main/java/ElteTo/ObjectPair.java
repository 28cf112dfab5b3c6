/*
 * Pairs two arbitrary objects through BasePair and exposes them as a KeyValue.
 */
package ElteTo;

public class ObjectPair extends BasePair implements KeyValue {
	public ObjectPair(Object l, Object r) {
		super(l, r);
	}
}
