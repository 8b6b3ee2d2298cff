package prirono.util.xml;

/**
 * Read access to an XML element's attributes.
 */
public interface XmlNodeView {
    /** The attribute's value, or null when it is missing. */
    String getAttribute(String name);
}
