/*
 * Minimal sequence contract: something that can hand out an iterator over its elements.
 */
package collection.sequence;

import java.util.Iterator;

public interface Sequence {
   Iterator iterator();
}
