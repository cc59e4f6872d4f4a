// Stands in for XMP Core's tree helpers (com.adobe.xmp.impl.XMPNodeUtils), which the served xmpcore
// jar keeps package-private: schema-node lookup and the ordering of language alternatives.
package xmp.nodes;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMetaFactory;
import com.adobe.xmp.options.PropertyOptions;

import xmp.core.XmpNode;

public final class XmpNodeUtils {
    private XmpNodeUtils() {
    }

    /**
     * The schema node of [namespaceUri] under [tree]. When there is none and [createNodes] is set,
     * an implicit schema node is added whose value is the namespace's registered prefix (the
     * namespace is registered under [suggestedPrefix] when it has none); otherwise null.
     */
    public static XmpNode findRootNode(XmpNode tree, String namespaceUri, String suggestedPrefix,
                                       boolean createNodes) throws XMPException {
        XmpNode schemaNode = tree.findChildByName(namespaceUri);
        if (schemaNode == null && createNodes) {
            schemaNode = new XmpNode(namespaceUri, null, new PropertyOptions().setSchemaNode(true));
            schemaNode.setImplicit(true);
            String prefix = XMPMetaFactory.getSchemaRegistry().getNamespacePrefix(namespaceUri);
            if (prefix == null) {
                if (suggestedPrefix == null || suggestedPrefix.isEmpty()) {
                    throw new XMPException("Unregistered schema namespace URI", 101);
                }
                prefix = XMPMetaFactory.getSchemaRegistry().registerNamespace(namespaceUri, suggestedPrefix);
            }
            schemaNode.setValue(prefix);
            tree.addChild(schemaNode);
        }
        return schemaNode;
    }

    /** Moves the item whose xml:lang is "x-default" to the front of a language alternative. */
    public static void reorderAlternateChildren(XmpNode arrayNode) throws XMPException {
        for (int i = 2; i <= arrayNode.childCount(); i++) {
            XmpNode child = arrayNode.getChild(i);
            XmpNode lang = child.findQualifierByName("xml:lang");
            if (lang != null && "x-default".equals(lang.getValue())) {
                arrayNode.removeChild(child);
                arrayNode.insertChild(1, child);
                break;
            }
        }
    }
}
