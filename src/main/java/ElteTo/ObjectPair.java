package ElteTo;

public class ObjectPair extends PairBase implements KeyValue {
	public ObjectPair(Object l, Object r) {
		super(l, r);
	}
}
