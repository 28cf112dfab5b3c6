package ElteTo;

import java.util.Vector;

/**
 * A node of parsed metadata: its parent, schema, name, alias and kind, its columns and children,
 * and where it was found.
 */
class MetadataNode {

	public final MetadataNode parent;
	public final String schema;
	public final String name;
	public final String alias;
	public final String kind;
	public final Vector columns;
	public final Vector children;
	public final int line;
	public final int column;

	MetadataNode(MetadataNode parent, String schema, String name, String alias, String kind, Vector columns,
			Vector children, int line, int column) {
		// The vectors are kept as passed, not copied, so later changes to them show through this
		// node.
		this.parent = parent;
		this.schema = schema;
		this.name = name;
		this.alias = alias;
		this.kind = kind;
		this.columns = columns;
		this.children = children;
		this.line = line;
		this.column = column;
	}

	public String getName() {
		return name;
	}
}
