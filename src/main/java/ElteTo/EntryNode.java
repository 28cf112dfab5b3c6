/*
 * Holds one tree entry: its metadata node, parent node, index and name. When no metadata is given,
 * the constructor makes a placeholder entry node under the parent, so getNode returns non-null
 * right after construction.
 */
package ElteTo;

import java.util.Vector;

public class EntryNode extends TreeNodeBase
{
	private int startLine = 0;
	private int startColumn = 0;
	private int endLine = 0;
	private int endColumn = 0;

	public int index = -1;
	protected MetadataNode node = null;
	private MetadataNode parentNode = null;
	public boolean unnamed = true;
	private String name = "";
	private Vector children = new Vector();

	public EntryNode()
	{
		this(null, null, -1, "");
	}

	public EntryNode(MetadataNode info, MetadataNode parent, int i, String name)
	{
		if (info == null)
		{
			info = new MetadataNode(parent, "", "entry", "", "entry", new Vector(), new Vector(), -1, -1);
		}
		this.node = info;
		this.parentNode = parent;
		this.index = i;

		// Any non-empty name clears unnamed; a null name throws NullPointerException here.
		if (name.length() > 0)
		{
			this.unnamed = false;
		}
		this.name = name;
	}

	public MetadataNode getNode()
	{
		return this.node;
	}

	@Override
	public Object clone()
			throws CloneNotSupportedException
	{
		return super.clone();
	}
}
