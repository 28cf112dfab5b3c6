/*
 * Holds one WebDAV property as plain fields on a tree node: namespace, value, priority, prefix,
 * uri and locale. Every field but priority has a setter, and clone defers to the base class.
 */
package ElteTo;

/**
 * A WebDAV property entry with its namespace (by default "DAV:").
 */
public class DavProperty extends TreeNodeBase {

    private String value;

    private int priority;

    private String prefix;

    private String uri;

    private String namespace;

    private String locale;

    public DavProperty() {
        // The no-argument form starts in the "DAV:" namespace with priority 0 and empty strings
        // for the other text fields, so none of them starts null.
        this("DAV:", "", 0, "", "", "");
    }

    public DavProperty(String namespace, String value, int priority, String prefix, String uri, String locale) {
        this.namespace = namespace;
        this.value = value;
        this.priority = priority;
        this.prefix = prefix;
        this.uri = uri;
        this.locale = locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
