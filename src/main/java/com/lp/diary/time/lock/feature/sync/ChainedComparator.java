/*
 * Comparator that first asks a primary comparator and, only on a tie, breaks it with a second key
 * picked by mode. Mode 0 uses the CloudFileItem name, 1 the CloudFileItem id, 2 the
 * MoodSyncCandidate fileName, and any other mode the SyncInfoSyncCandidate fileName.
 */
package com.lp.diary.time.lock.feature.sync;

import app.cloud.CloudFileItem;
import java.util.Comparator;

public final class ChainedComparator implements Comparator {
   public final int mode;
   public final Comparator primary;

   public ChainedComparator(Comparator comparator, int mode) {
      this.mode = mode;
      this.primary = comparator;
   }

   @Override
   public final int compare(Object first, Object second) {
      switch(this.mode) {
         case 0: {
            // The primary is cast by mode, so a primary of the wrong type throws
            // ClassCastException when compare runs.
            int result = ((NullableLongComparator)this.primary).compare(first, second);
            if(result != 0) {
               return result;
            } else {
               // Kotlin's compareValues puts a null name before any non-null one and treats two
               // nulls as equal.
               return kotlin.comparisons.ComparisonsKt.compareValues(((CloudFileItem)first).getName(), ((CloudFileItem)second).getName());
            }
         }
         case 1: {
            // Here the primary is itself a ChainedComparator, so wrapping a mode 0 one sorts by
            // the long key, then by name, then by id.
            int result = ((ChainedComparator)this.primary).compare(first, second);
            if(result != 0) {
               return result;
            }

            return kotlin.comparisons.ComparisonsKt.compareValues(((CloudFileItem)first).getId(), ((CloudFileItem)second).getId());
         }
         case 2: {
            int result = ((NullableLongComparator)this.primary).compare(first, second);
            if(result != 0) {
               return result;
            }

            return kotlin.comparisons.ComparisonsKt.compareValues(((MoodSyncCandidate)first).fileName, ((MoodSyncCandidate)second).fileName);
         }
         default: {
            int result = ((NullableLongComparator)this.primary).compare(first, second);
            if(result != 0) {
               return result;
            }

            return kotlin.comparisons.ComparisonsKt.compareValues(((SyncInfoSyncCandidate)first).fileName, ((SyncInfoSyncCandidate)second).fileName);
         }
      }
   }
}
