/*
 * Tests a jsoup Element together with a RichNodeType, returning a boolean.
 */
package app.common2;

import com.ns.yc.yccustomtextlib.edit.parser.RichNodeType;

import org.jsoup.nodes.Element;

public interface RichNodeFilter {
    boolean test(Element node, RichNodeType lastType);

}
