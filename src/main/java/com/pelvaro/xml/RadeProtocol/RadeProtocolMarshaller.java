package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

import java.io.ByteArrayInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the messages of this package as XML and reads them back. The root element is named by
 * the message's class, each non-null field is a child element in tag order, and a field whose tag
 * names a message type of this package holds that message nested.
 */
public class RadeProtocolMarshaller {
    private static final String PACKAGE = "com.pelvaro.xml.RadeProtocol.";
    private String version;

    /**
     * Constructor for reading.
     */
    public RadeProtocolMarshaller() {
    }

    /**
     * Constructor for writing the given protocol version.
     */
    public RadeProtocolMarshaller(Integer major, Integer minor) {
        version = major + "." + minor;
    }

    /**
     * Returns the message as UTF-8 XML.
     */
    public String MarshallMessageUTF8(XmlMessage msg) {
        StringBuffer out = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        String name = msg.getClass().getName().substring(PACKAGE.length());
        append(out, name, " version=\"" + version + "\"", msg);
        return out.toString();
    }

    private void append(StringBuffer out, String element, String attributes, XmlMessage msg) {
        out.append('<').append(element).append(attributes).append('>');
        String[] tags = msg.getXmlTag();
        for (int i = 0; i < tags.length; i++) {
            Object value = msg.getObjectField(tags[i]);
            if (value instanceof XmlMessage) {
                append(out, tags[i], "", (XmlMessage)value);
            } else if (value != null) {
                out.append('<').append(tags[i]).append('>').append(escape(value.toString()))
                    .append("</").append(tags[i]).append('>');
            }
        }
        out.append("</").append(element).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Reads a message, or returns null for bytes that are not a message of this package.
     */
    public XmlMessage MessageDataReceived(byte[] data) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(data)).getDocumentElement();
            Class type = messageType(root.getTagName());
            return type == null ? null : read(root, type);
        } catch (Exception e) {
            // Not XML, or an element that the message type lacks.
            return null;
        }
    }

    private XmlMessage read(Element element, Class type) throws Exception {
        XmlMessage msg = (XmlMessage)type.newInstance();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                Element child = (Element)node;
                Class childType = messageType(child.getTagName());
                msg.setField(child.getTagName(), childType == null ? child.getTextContent() : read(child, childType));
            }
        }
        return msg;
    }

    private static Class messageType(String name) {
        try {
            Class type = Class.forName(PACKAGE + name);
            return XmlMessage.class.isAssignableFrom(type) ? type : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
