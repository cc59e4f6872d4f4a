package collection.sequence;

import collections.SequenceIterator;

import java.util.Iterator;

/**
 * Wraps a sequence and a count, and narrows further by merging counts rather than nesting when it
 * can.
 */
public final class LimitedSequence implements Sequence, SplittableSequence {
   // 0 skips the first count elements, 1 keeps only the first count elements.
   public final int mode;

   public final Sequence sequence;
   public final int count;

   /**
    * Both modes apply the same rule. The fields are set first, then a negative count throws.
    */
   public LimitedSequence(Sequence sequence, int count, int mode) {
      this.mode = mode;
      switch (mode) {
         case 1:
            this.sequence = sequence;
            this.count = count;
            if (count < 0) {
               String message = "count must be non-negative, but was " + count + '.';
               throw new IllegalArgumentException(message.toString());
            }
            return;
         default:
            this.sequence = sequence;
            this.count = count;
            if (count < 0) {
               String message = "count must be non-negative, but was " + count + '.';
               throw new IllegalArgumentException(message.toString());
            }
            return;
      }
   }

   @Override
   public final Sequence take(int n) {
      // In mode 0 with count 2, take(3) gives a SubSequence from 2 to 5.
      switch(this.mode) {
         case 0:
            int skipped = this.count;
            int end = skipped + n;
            // A negative sum means the int overflowed, so wrap instead of merging.
            return end < 0 ? new LimitedSequence(this, n, 1) : new SubSequence(this.sequence, skipped, end);
         default:
            // In mode 1 with count 5, take(3) narrows to count 3, while take(7) returns this.
            return n < this.count ? new LimitedSequence(this.sequence, n, 1) : this;
      }
   }

   @Override
   public final Sequence drop(int n) {
      switch (this.mode) {
         case 0:
            // In mode 0 with count 2, drop(3) merges into a single skip of 5.
            int total = this.count + n;
            // A negative sum means the int overflowed, so wrap instead of merging.
            if (total < 0) {
               return new LimitedSequence(this, n, 0);
            } else {
               return new LimitedSequence(this.sequence, total, 0);
            }
         default:
            int limit = this.count;
            // In mode 1 with count 5, drop(2) gives a SubSequence from 2 to 5, and drop(5) is
            // empty.
            if (n >= limit) {
               return EmptySequence.EMPTY;
            } else {
               return new SubSequence(this.sequence, n, limit);
            }
      }
   }

   @Override
   public final Iterator iterator() {
      switch(this.mode) {
         case 0:
            return new SequenceIterator(this);
         default:
            return new SequenceIterator(this, (byte)0);
      }
   }
}
