package com.zalnelia.bluestack.sdk.perf.vast.util;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the VAST parser's elements: holds the DOM node and reads children, text and attributes.
 */
public abstract class VastElement {
    protected final Node node;

    public VastElement(Node node) {
        this.node = node;
    }

    /**
     * The first element child with that name, or null (also for a null parent).
     */
    protected Node getFirstMatchingChildNode(Node parent, String name) {
        List<Node> nodes = getMatchingChildNodes(parent, name);
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    /**
     * The element children with that name in document order; empty for a null parent.
     */
    protected List<Node> getMatchingChildNodes(Node parent, String name) {
        List<Node> result = new ArrayList<>();
        if (parent == null) {
            return result;
        }
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * The trimmed text of the node (text and CDATA), or null for a null node or blank text.
     */
    protected String getNodeValue(Node node) {
        if (node == null) {
            return null;
        }
        String text = node.getTextContent();
        if (text == null) {
            return null;
        }
        text = text.trim();
        return text.isEmpty() ? null : text;
    }

    protected String getAttributeValue(Node node, String name) {
        if (node == null || node.getAttributes() == null) {
            return null;
        }
        Node attribute = node.getAttributes().getNamedItem(name);
        return attribute != null ? attribute.getNodeValue() : null;
    }

    /**
     * The attribute as an integer, or null when missing or not a number.
     */
    protected Integer getIntAttribute(Node node, String name) {
        String value = getAttributeValue(node, name);
        if (value == null) {
            return null;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
