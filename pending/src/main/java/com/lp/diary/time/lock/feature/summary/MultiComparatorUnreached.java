package com.lp.diary.time.lock.feature.summary;

import android.view.View;

import java.io.File;
import java.util.Map;

import com.google.android.gms.internal.auth.m_2;
import ordering.IndexedEntry;
import ranking.RankedItem;
import view.ElevationHelper;

// MultiComparator: kinds 0, 3, 13, 14 and the default branch, which no call site constructs (the
// call sites build kinds 1, 2, 8 and 9), naming ordering.IndexedEntry, ranking.RankedItem and
// view.ElevationHelper, which exist nowhere (ElevationHelper.getElevation is probably
// androidx.core.view.ViewCompat.getElevation), and m_2.h, a member that exists nowhere (it is
// kotlin.comparisons.ComparisonsKt.compareValues, as in the kinds fixed in place). Moved
// verbatim; this file stays in pending.
final class MultiComparatorUnreached {
    int compare(int kind, Object first, Object second) {
        switch (kind) {
            case 0:
                return m_2.h((Float) ((Map.Entry) second).getValue(), (Float) ((Map.Entry) first).getValue());
            case 3:
                IndexedEntry firstEntry = (IndexedEntry) first;
                IndexedEntry secondEntry = (IndexedEntry) second;
                // Ascending by index: an entry at index 2 sorts before one at index 5.
                return firstEntry.index - secondEntry.index;
            case 13:
                return m_2.h(((File) first).getName(), ((File) second).getName());
            case 14:
                return m_2.h(((RankedItem) first).rank, ((RankedItem) second).rank);
            default:
                View firstView = (View) first;
                View secondView = (View) second;
                float firstElevation = ElevationHelper.getElevation(firstView);
                float secondElevation = ElevationHelper.getElevation(secondView);
                // Higher elevation sorts first
                short order;
                // Elevations 8 and 2 give -1, so the 8 comes first. A NaN elevation fails both
                // tests and compares as equal to anything.
                if (firstElevation > secondElevation) {
                    order = -1;
                } else if (firstElevation < secondElevation) {
                    order = 1;
                } else {
                    order = 0;
                }

                return order;
        }
    }
}
