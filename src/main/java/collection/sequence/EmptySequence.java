/*
 * Singleton empty sequence. Both take and drop return the shared instance for any count, and
 * iteration hands out Kotlin's shared empty iterator.
 */
package collection.sequence;

import kotlin.collections.EmptyIterator;

import java.util.Iterator;

public final class EmptySequence implements Sequence, SplittableSequence {
   public static final EmptySequence EMPTY = new EmptySequence();

   @Override
   public final Sequence drop(int count) {
      return EMPTY;
   }

   @Override
   public final Sequence take(int count) {
      return EMPTY;
   }

   @Override
   public final Iterator iterator() {
      return EmptyIterator.INSTANCE;
   }
}
