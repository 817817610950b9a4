/*
 * Parses a VAST XML string into a DOM, builds one AdEntry per Ad element using the root element's
 * version attribute, and records the first non-empty Error text. parse must run before getAds or
 * the error field are read, and each call replaces both. The lookup helpers scan elements by tag
 * in document order, can filter them by an attribute value, and return the first non-null value
 * that a NodeExtractor yields.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class VastParser {

    private Document document;
    public String error;
    public List ads;

    /**
     * Returns the trimmed value of the first child only. It returns null when the node, its first
     * child or that child's value is null, which is the case for an element child.
     */
    protected static String getText(Node node) {
        return node != null && node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null ? node.getFirstChild().getNodeValue().trim() : null;
    }

    public void parse(String xml) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Coalescing merges CDATA into the adjacent text, so the whole value sits in the single
        // first child that getText reads.
        documentBuilderFactory.setCoalescing(true);
        try {
            // Rejects documents that carry a DOCTYPE; a parser lacking this feature throws here
            // and keeps its defaults.
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // The parser does not support this feature; keep its defaults
        }
        DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();
        // Malformed XML throws SAXException out of parse before ads or error are reassigned.
        document = docBuilder.parse(new InputSource(new StringReader(xml)));
        ads = new ArrayList<AdEntry>();
        if (document != null) {
            Element element = document.getDocumentElement();
            String vastVersion = null;

            if (element != null) {
                vastVersion = document.getDocumentElement().getAttribute("version");
            }

            // Matches Ad elements at any depth, in document order.
            NodeList adElements = document.getElementsByTagName("Ad");

            if (adElements != null) {
                for (int i = 0; i < adElements.getLength(); i++) {
                    ads.add(new AdEntry(adElements.item(i), vastVersion));
                }
            }

            // First non-empty <Error> value found in the document
            error = getElementText(document, "Error");
        }
    }

    protected String getElementText(Document vastDocument, String tagName) {
        return getElementText(vastDocument, tagName, null, null);
    }

    protected String getElementText(Document vastDocument, String tagName, String attributeName, String attributeValue) {
        // The extractor turns each candidate node into its trimmed text, so a node with no text
        // yields null and the search moves on to the next node.
        return (String) this.findValue(vastDocument, tagName, attributeName, attributeValue, new NodeExtractor<String>() {
            @Override
            public String extract(Node node) {
                return VastParser.getText(node);
            }
        });
    }

    protected interface NodeExtractor<T> {
        T extract(Node node);
    }

    /**
     * Returns null for a null document or when no matching element yields a non-null value.
     */
    protected Object findValue(Document vastDocument, String tagName, String attributeName, String attributeValue, NodeExtractor extractor) {
        if (vastDocument == null) {
            return null;
        } else {
            NodeList nodeList = vastDocument.getElementsByTagName(tagName);
            if (nodeList == null) {
                return null;
            } else {
                List<String> attributeValues = attributeValue != null ? Arrays.asList(attributeValue) : null;

                for (int i = 0; i < nodeList.getLength(); ++i) {
                    Node node = nodeList.item(i);
                    if (node != null && this.matchesAttribute(node, attributeName, attributeValues)) {
                        Object v = extractor.extract(node);
                        if (v != null) {
                            return v;
                        }
                    }
                }

                return null;
            }
        }
    }

    /**
     * With no attribute name or no values, every node matches. Otherwise the attribute must exist
     * and equal one of the listed values, so name "type" with value "x" matches type="x" only.
     */
    protected boolean matchesAttribute(Node node, String attributeName, List<String> attributeValues) {
        if (attributeName != null && attributeValues != null) {
            NamedNodeMap namedNodeMap = node.getAttributes();
            if (namedNodeMap != null) {
                Node attribute = namedNodeMap.getNamedItem(attributeName);
                if (attribute != null && attributeValues.contains(attribute.getNodeValue())) {
                    return true;
                }

                return false;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public List getAds() {
        return ads;
    }
}
