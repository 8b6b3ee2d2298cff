/*
 * Gives the XmlNode that represents the object.
 */
package prirono.util.xml;

/**
 * An object with an XML form.
 */
public interface XmlSerializable {
    XmlNode toXmlNode();
}
