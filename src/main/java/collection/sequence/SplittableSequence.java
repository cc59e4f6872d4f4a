package collection.sequence;

/**
 * Sequences that return a narrowed view for a count instead of iterating.
 */
public interface SplittableSequence extends Sequence2 {
   Sequence2 drop(int count);

   Sequence2 take(int count);
}
