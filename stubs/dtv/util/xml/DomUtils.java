/*
 * Stand-in for the outside dtv.util.xml.DomUtils: only the members dtv-ipc calls, over the JDK's
 * DOM parser. Document type declarations are refused.
 */
package dtv.util.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers.
 */
public final class DomUtils {

    /**
     * @param argXml XML text
     * @return the parsed document
     * @throws ParserConfigurationException if no parser can be made
     * @throws SAXException if the text is not well-formed XML
     * @throws IOException if the text cannot be read
     */
    public static Document parseXml(String argXml) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(argXml)));
    }

    /**
     * @param argParent element to look in
     * @param argName tag name of the child
     * @return the first child element with that name, or null
     */
    public static Element getChildElement(Element argParent, String argName) {
        for (Element child : getChildElements(argParent)) {
            if (argName.equals(child.getNodeName())) {
                return child;
            }
        }
        return null;
    }

    /**
     * @param argParent element to look in
     * @return its child elements, in document order
     */
    public static List<Element> getChildElements(Element argParent) {
        List<Element> children = new ArrayList<>();
        for (Node node = argParent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add((Element) node);
            }
        }
        return children;
    }

    /**
     * @param argParent element to look in
     * @param argName tag name of the child
     * @return the text of the first child element with that name, or null when there is none
     */
    public static String getChildElementValue(Element argParent, String argName) {
        Element child = getChildElement(argParent, argName);
        return child == null ? null : child.getTextContent();
    }

    private DomUtils() {
        // static only
    }
}
