/*
 * Wraps a DocumentEngine that it builds itself, registering itself as the engine's handler. Engine
 * callbacks therefore come back through this class's on* methods, which pass them to the listener.
 * Getters read straight from the engine's node and attribute lists by index. Setters and
 * operations call the engine and rethrow its checked exception.
 */
package ElteTo;

/**
 * Wraps a DocumentEngine, rethrowing its DnsException as EngineRuntimeException and forwarding its
 * callbacks to an optional listener.
 */
public class EditorAdapter implements DocumentHandler {
    /**
     * Created once in the constructor and used by every method; only dispose checks it for null.
     */
    private DocumentEngine engine = null;
    /**
     * May be null, in which case each callback is dropped.
     */
    private DocumentHandler listener = null;

    /**
     * No listener, and the adapter itself as the engine's source object.
     */
    public EditorAdapter() {
        this(null);
    }

    public EditorAdapter(DocumentHandler l) {
        this(l, null);
    }

    /**
     * When source is null, the adapter itself is passed to the engine as the source object.
     */
    public EditorAdapter(DocumentHandler l, Object source) {
        this.listener = l;
        try {
            this.engine = new DocumentEngine(this, source == null ? this : source);
            // The flag stays true while the settings below are applied. It is set back to false
            // only after all of them succeed; if one throws, the wrapped exception leaves the
            // constructor first.
            this.engine.initializing = true;
            this.engine.setValidating(false);
            this.engine.setUndoEnabled(true);
            this.engine.setHistoryEnabled(true);
            this.engine.setRedoEnabled(true);
            // Starts the engine with an empty source text.
            this.engine.setSource("");
        } catch (DnsException e) {
            throw new EngineRuntimeException(e);
        }
        this.engine.initializing = false;
    }

    public void setUndoEnabled(boolean enabled) {
        try {
            this.engine.setUndoEnabled(enabled);
        } catch (DnsException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public void setRedoEnabled(boolean enabled) {
        try {
            this.engine.setRedoEnabled(enabled);
        } catch (DnsException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public int getNodeCount() {
        // The node getters below index into this same list, so valid indexes run from 0 to this
        // count minus one.
        return this.engine.getNodes().size();
    }

    public String getNodeName(int idx) {
        // Each element is cast to DocumentNode, so the engine's node list must hold only that
        // type.
        return ((DocumentNode) this.engine.getNodes().get(idx)).getName();
    }

    public String getNodeKind(int idx) {
        return ((DocumentNode) this.engine.getNodes().get(idx)).getKind();
    }

    public String getNodeValue(int idx) {
        return ((DocumentNode) this.engine.getNodes().get(idx)).getValue();
    }

    public int getAttributeCount() {
        // The attribute getters index into this list, so valid indexes run from 0 to this count
        // minus one; elements are cast to NodeAttribute.
        return this.engine.getAttributes().size();
    }

    public String getAttributeName(int idx) {
        return ((NodeAttribute) this.engine.getAttributes().get(idx)).getName();
    }

    public String getAttributeKind(int idx) {
        return ((NodeAttribute) this.engine.getAttributes().get(idx)).getKind();
    }

    public String getAttributeValue(int idx) {
        return ((NodeAttribute) this.engine.getAttributes().get(idx)).getValue();
    }

    public String getSource() {
        return this.engine.getSource();
    }

    public String getTarget() {
        return this.engine.getTarget();
    }

    public String getLabel() {
        return this.engine.getLabel();
    }

    public void setSource(String text) {
        try {
            this.engine.setSource(text);
        } catch (DnsException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public String getMode() {
        return this.engine.getMode();
    }

    public String getLanguage() {
        return this.engine.getLanguage();
    }

    public String getEncoding() {
        return this.engine.getEncoding();
    }

    /**
     * The character range is passed through unchanged; the engine does the bounds handling.
     */
    public void appendChars(char[] chars, int offset, int len) {
        try {
            this.engine.appendChars(chars, offset, len);
        } catch (DnsException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public String escapeText(String text) {
        try {
            return this.engine.escapeText(text);
        } catch (DnsException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public String unescapeText(String text) {
        try {
            return this.engine.unescapeText(text);
        } catch (DnsException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public boolean isSupported(String feature) {
        try {
            return this.engine.isSupported(feature);
        } catch (DnsException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public void parseInput(String text) {
        try {
            this.engine.parseInput(text);
        } catch (DnsException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public void reset() {
        try {
            this.engine.reset();
        } catch (DnsException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public void dispose() {
        // Tolerates a missing engine, so dispose does not need a live engine.
        try {
            if (this.engine != null) {
                this.engine.dispose();
            }
        } catch (DnsException e) {
            throw new EngineRuntimeException(e);
        }
    }

    /**
     * The engine calls these because the constructor registered this adapter as its handler. Each
     * one passes its arguments unchanged to the listener when one is set.
     */
    @Override
    public void onComment(String id) {
        if (this.listener != null) {
            this.listener.onComment(id);
        }
    }

    @Override
    public void onText(String id) {
        if (this.listener != null) {
            this.listener.onText(id);
        }
    }

    @Override
    public void onStartElement(String id, String method, String uri, boolean lastup) {
        if (this.listener != null) {
            this.listener.onStartElement(id, method, uri, lastup);
        }
    }

    @Override
    public void onCData(String id) {
        if (this.listener != null) {
            this.listener.onCData(id);
        }
    }

    @Override
    public void onError(int code, String id) {
        if (this.listener != null) {
            this.listener.onError(code, id);
        }
    }

    @Override
    public void onAttributes(String id, String[] args) {
        if (this.listener != null) {
            this.listener.onAttributes(id, args);
        }
    }

    @Override
    public void onWhitespace(String id) {
        if (this.listener != null) {
            this.listener.onWhitespace(id);
        }
    }

    @Override
    public void onEntity(String id) {
        if (this.listener != null) {
            this.listener.onEntity(id);
        }
    }

    @Override
    public void onDoctype(String id) {
        if (this.listener != null) {
            this.listener.onDoctype(id);
        }
    }

    @Override
    public void onInstruction(String id, String target) {
        if (this.listener != null) {
            this.listener.onInstruction(id, target);
        }
    }

    @Override
    public void onEndElement(String id, String uri, String qname, boolean lastup) {
        if (this.listener != null) {
            this.listener.onEndElement(id, uri, qname, lastup);
        }
    }

    @Override
    public void onNamespace(String outcome, String result) {
        if (this.listener != null) {
            this.listener.onNamespace(outcome, result);
        }
    }
}
