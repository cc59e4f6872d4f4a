/*
 * Maps a sequence lazily. The iterator takes the source sequence's iterator once, at construction.
 * Each next call pulls one element and passes it through the mapper's transform. hasNext only
 * delegates, and remove always throws.
 */
package collection.sequence;

import markers.Invocable;

import java.util.Iterator;

public final class MappingIterator implements Iterator, Invocable {
   public final MappedSequence mapper;
   public final Iterator iterator;

   public MappingIterator(MappedSequence mapper) {
      this.mapper = mapper;
      this.iterator = ((Sequence)mapper.sequence).iterator();
   }

   @Override
   public final boolean hasNext() {
      return this.iterator.hasNext();
   }

   @Override
   public final Object next() {
      // The transform runs once per element, on each next call, so the results are never cached.
      return this.mapper.transform.invoke(this.iterator.next());
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
