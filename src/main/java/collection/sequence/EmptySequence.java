package collection.sequence;

import kotlin.collections.EmptyIterator;

import java.util.Iterator;

/**
 * A shared singleton. Drop and take return it for any count, negative included.
 */
public final class EmptySequence implements Sequence2, SplittableSequence {
   public static final EmptySequence EMPTY = new EmptySequence();

   @Override
   public final Sequence2 drop(int count) {
      return EMPTY;
   }

   @Override
   public final Sequence2 take(int count) {
      return EMPTY;
   }

   @Override
   public final Iterator iterator() {
      return EmptyIterator.INSTANCE;
   }
}
