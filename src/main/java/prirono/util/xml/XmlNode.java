/*
 * Models one empty XML element whose attributes are kept in a TreeMap sorted by name. Equality,
 * hash and ORDER all go through toString. So two nodes with the same name and attributes match
 * whatever order the attributes were set in.
 */
package prirono.util.xml;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * An XML element with attributes. Two nodes are equal when their XML text is.
 */
public final class XmlNode implements XmlNodeView {
    /** Orders nodes by their XML text. */
    public static final Comparator<XmlNode> ORDER = Comparator.comparing(XmlNode::toString);

    private final String name;
    private final Map<String, String> attributes = new TreeMap<>();

    public XmlNode(final String name) {
        this.name = name;
    }

    public XmlNode setAttribute(final String key, final String value) {
        // Setting a key again replaces its value.
        this.attributes.put(key, value);
        return this;
    }

    @Override
    public String getAttribute(final String key) {
        return this.attributes.get(key);
    }

    @Override
    public boolean equals(final Object other) {
        return (other instanceof XmlNode) && this.toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    @Override
    public String toString() {
        // Example: node "console" given b="2" and then a="1" prints <console a="1" b="2"/>.
        final StringBuilder text = new StringBuilder("<").append(this.name);
        for (Map.Entry<String, String> attribute : this.attributes.entrySet()) {
            text.append(' ').append(attribute.getKey()).append("=\"").append(attribute.getValue())
                    .append('"');
        }
        return text.append("/>").toString();
    }
}
