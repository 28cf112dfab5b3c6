package ElteTo;

import java.util.Vector;

/**
 * An element with a label and optional child nodes, read from and written to
 * a tree stream.
 */
class Element {
    public String label = "";
    public Vector<ChildNode> children = null;

    /**
     * Reads this element and all its children from the reader.
     */
    public void readFrom(TreeReader reader) {
        reader.beginGroup();
        label = reader.readString();
        // Leaves children null when there are none, so writeTo emits no nested group and the round
        // trip keeps that shape.
        if (reader.hasNext()) {
            children = new Vector<ChildNode>();
            reader.beginGroup();
            ChildNode child;

            // Each child is added only after it has been read.
            for (; reader.hasNext(); children.add(child)) {
                child = new ChildNode();
                child.readFrom(reader);
            }
            reader.endGroup();
        }
        reader.endGroup();
    }

    public void writeTo(TreeWriter writer) {
        writer.beginGroup();
        writer.writeString(label);
        if (children != null) {
            writer.beginGroup();
            for (int i = 0; i < children.size(); i++) {
                ChildNode child = children.get(i);
                child.writeTo(writer);
            }
            writer.endGroup();
        }
        writer.endGroup();
    }

    /**
     * Appends elements until the reader has no more; result is not cleared first.
     */
    public static void readAll(TreeReader reader, Vector<Element> result) {
        while (reader.hasNext()) {
            Element nextElement = new Element();
            nextElement.readFrom(reader);
            result.add(nextElement);
        }
    }

    public static void writeAll(Vector<Element> elements, TreeWriter writer) {
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            element.writeTo(writer);
        }
    }
}
