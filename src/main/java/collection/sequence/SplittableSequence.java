/*
 * A sequence that can also keep or skip its first count elements.
 */
package collection.sequence;

public interface SplittableSequence extends Sequence {
   Sequence drop(int count);

   Sequence take(int count);
}
