// Stands in for XMP Core's metadata object (com.adobe.xmp.impl.XMPMetaImpl), whose tree the served
// xmpcore jar builds from package-private nodes: holds the root of an XmpNode tree.
package xmp.core;

/** The XMP data model: a root node whose children are the schema nodes. */
public class XmpMeta {
    private final XmpNode rootNode;

    public XmpMeta() {
        this(new XmpNode(null, null, null));
    }

    public XmpMeta(XmpNode rootNode) {
        this.rootNode = rootNode;
    }

    public XmpNode getRootNode() {
        return rootNode;
    }
}
