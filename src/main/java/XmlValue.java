/**
 * An attribute of an element: namespace ("" when none), name and value.
 */
public final class XmlValue {
    private String namespace;
    private String name;
    private String value;

    public XmlValue(String namespace, String name, String value) {
        // A null namespace becomes "", so findValue("", name) matches attributes without one. name
        // and value are kept as given.
        this.namespace = namespace == null ? "" : namespace;
        this.name = name;
        this.value = value;
    }

    public final String getNamespace() {
        return namespace;
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return value;
    }
}
