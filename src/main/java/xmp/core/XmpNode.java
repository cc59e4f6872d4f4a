// Stands in for XMP Core's node of the XMP data tree (com.adobe.xmp.impl.XMPNode), which the served
// xmpcore jar keeps package-private: only the members the app's RDF parsing calls.
package xmp.core;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.options.PropertyOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node of the XMP tree: a name, an optional value, options, child nodes and qualifier nodes.
 * Children and qualifiers are numbered from 1.
 */
public class XmpNode {
    private String name;
    private String value;
    private PropertyOptions options;
    private XmpNode parent;
    private List<XmpNode> children;
    private List<XmpNode> qualifiers;
    private boolean implicit;
    private boolean hasAlias;
    private boolean alias;
    /** Set while an rdf:value child still has to be merged into this node. */
    private boolean pendingValue;

    public XmpNode(String name, String value, PropertyOptions options) {
        this.name = name;
        this.value = value;
        this.options = options;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public XmpNode getParent() { return parent; }

    public PropertyOptions getOptions() {
        if (options == null) {
            options = new PropertyOptions();
        }
        return options;
    }

    public void setOptions(PropertyOptions options) { this.options = options; }
    public boolean isImplicit() { return implicit; }
    public void setImplicit(boolean implicit) { this.implicit = implicit; }
    public boolean getHasAlias() { return hasAlias; }
    public void setHasAlias(boolean hasAlias) { this.hasAlias = hasAlias; }
    public boolean isAlias() { return alias; }
    public void setAlias(boolean alias) { this.alias = alias; }
    public boolean getPendingValue() { return pendingValue; }
    public void setPendingValue(boolean pendingValue) { this.pendingValue = pendingValue; }

    public List<XmpNode> getChildren() { return children; }

    /** Replaces the children; null drops them all. */
    public void setChildren(List<XmpNode> children) { this.children = children; }

    public List<XmpNode> getQualifiers() { return qualifiers; }

    public XmpNode getChild(int index) { return children.get(index - 1); }

    public int childCount() { return children == null ? 0 : children.size(); }

    public boolean hasSubNodes() { return children != null && !children.isEmpty(); }

    public Iterator<XmpNode> iterateChildren() {
        return children == null ? new ArrayList<XmpNode>().iterator() : new ArrayList<>(children).iterator();
    }

    /** Appends a child; a second child of the same name fails (array items "[]" excepted). */
    public void addChild(XmpNode node) throws XMPException {
        assertChildNotExisting(node.getName());
        node.parent = this;
        childList().add(node);
    }

    /** Inserts a child at the 1-based [index]. */
    public void insertChild(int index, XmpNode node) throws XMPException {
        assertChildNotExisting(node.getName());
        node.parent = this;
        childList().add(index - 1, node);
    }

    public void removeChild(XmpNode node) {
        if (children != null) {
            children.remove(node);
        }
    }

    public XmpNode getQualifier(int index) { return qualifiers.get(index - 1); }

    /**
     * Adds a qualifier: xml:lang goes first and sets the has-language option, rdf:type goes after
     * it and sets the has-type option, any other is appended. A duplicate name fails.
     */
    public void addQualifier(XmpNode qual) throws XMPException {
        String qualName = qual.getName();
        if (!"[]".equals(qualName) && findQualifierByName(qualName) != null) {
            throw new XMPException("Duplicate '" + qualName + "' qualifier", 203);
        }
        qual.parent = this;
        qual.getOptions().setQualifier(true);
        getOptions().setHasQualifiers(true);
        if ("xml:lang".equals(qualName)) {
            getOptions().setHasLanguage(true);
            qualifierList().add(0, qual);
        } else if ("rdf:type".equals(qualName)) {
            getOptions().setHasType(true);
            qualifierList().add(getOptions().getHasLanguage() ? 1 : 0, qual);
        } else {
            qualifierList().add(qual);
        }
    }

    public void removeQualifier(XmpNode qual) {
        if (qualifiers == null) {
            return;
        }
        if ("xml:lang".equals(qual.getName())) {
            getOptions().setHasLanguage(false);
        } else if ("rdf:type".equals(qual.getName())) {
            getOptions().setHasType(false);
        }
        qualifiers.remove(qual);
        if (qualifiers.isEmpty()) {
            getOptions().setHasQualifiers(false);
            qualifiers = null;
        }
    }

    public XmpNode findChildByName(String expr) {
        return find(children, expr);
    }

    public XmpNode findQualifierByName(String expr) {
        return find(qualifiers, expr);
    }

    private static XmpNode find(List<XmpNode> list, String expr) {
        if (list != null) {
            for (XmpNode node : list) {
                if (node.getName() != null && node.getName().equals(expr)) {
                    return node;
                }
            }
        }
        return null;
    }

    private void assertChildNotExisting(String childName) throws XMPException {
        if (!"[]".equals(childName) && findChildByName(childName) != null) {
            throw new XMPException("Duplicate property or field node '" + childName + "'", 203);
        }
    }

    private List<XmpNode> childList() {
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }

    private List<XmpNode> qualifierList() {
        if (qualifiers == null) {
            qualifiers = new ArrayList<>();
        }
        return qualifiers;
    }
}
