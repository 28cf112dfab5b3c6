/*
 * Reads and writes a labelled element as a nested sequence through the Der reader and writer: the
 * label string, then, only when present, an inner sequence of child nodes. readAll and writeAll
 * handle a run of such elements one after another.
 */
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
    public void readFrom(DerReader reader) {
        reader.beginSequence();
        label = reader.readString();
        // Any content left in the outer sequence after the label is taken as the child sequence;
        // with none, children stays null rather than empty.
        if (reader.hasMore()) {
            children = new Vector<ChildNode>();
            reader.beginSequence();
            ChildNode child;

            for (; reader.hasMore(); children.add(child)) {
                child = new ChildNode();
                child.readFrom(reader);
            }
            reader.endSequence();
        }
        reader.endSequence();
    }

    public void writeTo(DerWriter writer) {
        writer.beginSequence();
        writer.writeString(label);
        // A null list writes no inner sequence, so reading it back gives null again; an empty list
        // writes an empty inner sequence and reads back as an empty Vector.
        if (children != null) {
            writer.beginSequence();
            for (int i = 0; i < children.size(); i++) {
                ChildNode child = children.get(i);
                child.writeTo(writer);
            }
            writer.endSequence();
        }
        writer.endSequence();
    }

    public static void readAll(DerReader reader, Vector<Element> result) {
        while (reader.hasMore()) {
            Element nextElement = new Element();
            nextElement.readFrom(reader);
            result.add(nextElement);
        }
    }

    public static void writeAll(Vector<Element> elements, DerWriter writer) {
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            element.writeTo(writer);
        }
    }
}
