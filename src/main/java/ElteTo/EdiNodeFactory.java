/*
 * Maps an integer node kind to a new EDI node object; the three shorter overloads supply a null
 * description or an empty name. Kinds 0 to 6 each map to one class and any other kind throws.
 */
package ElteTo;

class EdiNodeFactory extends TreeNodeBase {

	public EdiNode create(int nodeType) {
		return create(nodeType, null, "");
	}

	public EdiNode create(int nodeType, String value) {
		return create(nodeType, null, value);
	}

	public EdiNode create(int nodeType, EdiDescription description) {
		return create(nodeType, description, "");
	}

	/**
	 * Only kinds 1, 3, 4 and 5 use the description and only kind 2 uses name; kinds 0 and 6 ignore
	 * both.
	 */
	public EdiNode create(int nodeKind, EdiDescription description, String name) {
	    EdiNode ediNode = null;
		if (nodeKind == 0) {
			ediNode = new EdiRootNode();
		} 
		else if (nodeKind == 1) {
			ediNode = new EdiSegmentNode(description);
		}
		else if (nodeKind == 6) {
			ediNode = new EdiEmptyNode();
		}
		else if (nodeKind == 3) {
			ediNode = new EdiLoopNode(description);
		}
		else if (nodeKind == 4) {
			ediNode = new EdiGroupNode(description);
		}
		else if (nodeKind == 5) {
			ediNode = new EdiElementNode(description);
		}
		else if (nodeKind == 2) {
			ediNode = new EdiTextNode(name);
		}
		else {
			throw new DnsException(1099, "Invalid EDINode type.");
		}
		
		return ediNode;
	}
}
