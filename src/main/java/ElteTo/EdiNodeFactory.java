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
	 * Types 0 to 6 are accepted. Only type 2 uses the name, and types 1 and 3 to 5 use the
	 * description. Any other value throws error 1099.
	 */
	public EdiNode create(int NodeTypeVAL, EdiDescription description, String name) {
	    EdiNode nd = null;
		if (NodeTypeVAL == 0) {
			nd = new EdiRootNode();
		} 
		else if (NodeTypeVAL == 1) {
			nd = new EdiSegmentNode(description);
		}
		else if (NodeTypeVAL == 6) {
			nd = new EdiEmptyNode();
		}
		else if (NodeTypeVAL == 3) {
			nd = new EdiLoopNode(description);
		}
		else if (NodeTypeVAL == 4) {
			nd = new EdiGroupNode(description);
		}
		else if (NodeTypeVAL == 5) {
			nd = new EdiElementNode(description);
		}
		else if (NodeTypeVAL == 2) {
			nd = new EdiTextNode(name);
		}
		else {
			throw new DnsException(1099, "Invalid EDINode type.");
		}
		
		return nd;
	}
}
