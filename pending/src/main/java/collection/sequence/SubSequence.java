/*
 * Gives a view of a wrapped sequence from startIndex up to endIndex, with the end exclusive, so
 * its size is endIndex minus startIndex. The take and drop methods narrow the range on the same
 * wrapped sequence rather than wrapping this view again. Iteration goes to SubSequenceIterator.
 */
package collection.sequence;

import androidx.camera.core.impl.I_2;

import com.tencent.mm.opensdk.modelbiz.a_2;

import iterators.SubSequenceIterator;

import java.util.Iterator;

public final class SubSequence implements Sequence, SplittableSequence {
   public final Sequence sequence;
   public final int startIndex;
   public final int endIndex;

   /**
    * The fields are assigned before validation. Construction fails with IllegalArgumentException
    * when either index is negative or when end is before start. For example, start 5 with end 3
    * fails, while start 3 with end 3 gives an empty range.
    */
   public SubSequence(Sequence sequence, int startIndex, int endIndex) {
      this.sequence = sequence;
      this.startIndex = startIndex;
      this.endIndex = endIndex;
      String message;
      if (startIndex < 0) {
         message = a_2.k("startIndex should be non-negative, but is ", startIndex);
         throw new IllegalArgumentException(message.toString());
      } else if (endIndex < 0) {
         message = a_2.k("endIndex should be non-negative, but is ", endIndex);
         throw new IllegalArgumentException(message.toString());
      } else if (endIndex < startIndex) {
         String orderMessage = I_2.n(endIndex, startIndex, "endIndex should be not less than startIndex, but was ", " < ");
         throw new IllegalArgumentException(orderMessage.toString());
      }
   }

   @Override
   public final Sequence drop(int count) {
      Sequence result;
      // With start 2 and end 10 the size is 8. drop(3) gives 5 to 10, and drop(8) or more is
      // empty.
      if (count >= this.endIndex - this.startIndex) {
         result = EmptySequence.EMPTY;
      } else {
         result = new SubSequence(this.sequence, this.startIndex + count, this.endIndex);
      }

      return result;
   }

   @Override
   public final Sequence take(int count) {
      // With start 2 and end 10, take(3) gives 2 to 5, and take(8) or more returns this.
      if (count >= this.endIndex - this.startIndex) {
         return this;
      } else {
         Sequence source = this.sequence;
         return new SubSequence(source, this.startIndex, this.startIndex + count);
      }
   }

   @Override
   public final Iterator iterator() {
      // The iterator takes this whole view, so it can read the source and both bounds.
      return new SubSequenceIterator(this);
   }
}
