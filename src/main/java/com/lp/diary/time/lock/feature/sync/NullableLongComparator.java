/*
 * Orders sync items from the largest nullable Long time to the smallest, with kind selecting the
 * element type. Kinds 0, 1 and 2 read times from CloudFileItem, MoodSyncCandidate and
 * SyncInfoSyncCandidate and turn null into Long.MIN_VALUE, so missing times sort last. Kind 3
 * turns null into 0 instead. Any other kind compares SyncErrorBean diaryShowTime values directly.
 */
package com.lp.diary.time.lock.feature.sync;

import app.cloud.CloudFileItem;


import java.util.Comparator;

public final class NullableLongComparator implements Comparator {
    public final int kind;

    public NullableLongComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 0:
                // secondTime and firstTime are declared here but shared by the later cases of this
                // switch block. Removing this case, or moving it below them, needs the
                // declarations moved too.
                Long secondTime = ((CloudFileItem) second).getModifiedTime();
                secondTime = secondTime == null ? Long.MIN_VALUE : secondTime;
                Long firstTime = ((CloudFileItem) first).getModifiedTime();
                firstTime = firstTime == null ? Long.MIN_VALUE : firstTime;
                // The swapped arguments give descending order. Times 50, null and 80 sort as 80,
                // 50, null, because null became Long.MIN_VALUE.
                return kotlin.comparisons.ComparisonsKt.compareValues(secondTime, firstTime);
            case 2:
                secondTime = ((SyncInfoSyncCandidate) second).modifiedTime;
                secondTime = secondTime == null ? Long.MIN_VALUE : secondTime;
                firstTime = ((SyncInfoSyncCandidate) first).modifiedTime;
                firstTime = firstTime == null ? Long.MIN_VALUE : firstTime;
                return kotlin.comparisons.ComparisonsKt.compareValues(secondTime, firstTime);
            case 3:
                secondTime = ((CloudFileItem) second).getModifiedTime();
                // With null read as 0, a missing time ties with a real time of 0 and sorts ahead
                // of any negative time.
                secondTime = secondTime != null ? secondTime : 0L;
                firstTime = ((CloudFileItem) first).getModifiedTime();
                firstTime = firstTime != null ? firstTime : 0L;
                return kotlin.comparisons.ComparisonsKt.compareValues(secondTime, firstTime);
            case 1:
                secondTime = ((MoodSyncCandidate) second).modifiedTime;
                secondTime = secondTime == null ? Long.MIN_VALUE : secondTime;
                firstTime = ((MoodSyncCandidate) first).modifiedTime;
                firstTime = firstTime == null ? Long.MIN_VALUE : firstTime;
                return kotlin.comparisons.ComparisonsKt.compareValues(secondTime, firstTime);
            // Any other kind, including a negative one, casts to SyncErrorBean and passes
            // diaryShowTime without replacing nulls.
            default:
                return kotlin.comparisons.ComparisonsKt.compareValues(((SyncErrorBean) second).getDiaryShowTime(), ((SyncErrorBean) first).getDiaryShowTime());
        }
    }
}
