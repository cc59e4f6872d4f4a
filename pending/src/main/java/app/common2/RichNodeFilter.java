package app.common2;

import com.ns.yc.yccustomtextlib.edit.parser.RichNodeType;

import richtext.RichTextNode;

/**
 * Decides whether a rich-text node passes, given the type of the node before it.
 */
public interface RichNodeFilter {
    boolean test(RichTextNode node, RichNodeType lastType);

}
