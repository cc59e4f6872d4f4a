/*
 * Empty abstract base that extends AppUtils and offers only a no-argument constructor.
 */
package collection.sequence;

import app.common.util.AppUtils;

public abstract class AbstractSequence extends AppUtils {

   public AbstractSequence() {
   }
}
