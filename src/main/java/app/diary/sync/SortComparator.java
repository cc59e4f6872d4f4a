/*
 * Comparator whose kind chooses the ordering: 0 orders Diary objects by show time, and any other
 * value orders File objects by name.
 */
package app.diary.sync;

import com.lp.diary.time.lock.database.table.Diary;

import java.io.File;
import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (kind) {
            case 0:
                // compareValues orders null before any non-null value, so a diary with no show
                // time sorts first.
                return kotlin.comparisons.ComparisonsKt.compareValues(((Diary) obj).getShowTime(), ((Diary) obj2).getShowTime());
            default:
                // Names compare as Strings, so the order is case-sensitive: "B.txt" comes before
                // "a.txt".
                return kotlin.comparisons.ComparisonsKt.compareValues(((File) obj).getName(), ((File) obj2).getName());

        }

    }
}
