/*
 * Comparator whose kind picks the sort key, always ascending. Kinds 0, 3, 4 and any above 5 use
 * Notebook order, kind 1 uses the Integer first element of a Pair, and kinds 2 and 5 use File
 * last-modified time.
 */
package app.notebook.ui;

import java.io.File;
import java.util.Comparator;

import kotlin.Pair;

import notebook.Notebook;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return kotlin.comparisons.ComparisonsKt.compareValues(((Notebook) obj).getOrder(), ((Notebook) obj2).getOrder());
            case 1:
                // A null first element sorts before any number, because compareValues treats null
                // as smallest.
                return kotlin.comparisons.ComparisonsKt.compareValues((Integer) ((Pair) obj).getFirst(), (Integer) ((Pair) obj2).getFirst());
            case 2:
                // lastModified returns 0 for a file that doesn't exist or can't be read, so such
                // files sort ahead of all others.
                return kotlin.comparisons.ComparisonsKt.compareValues(((File) obj).lastModified(), ((File) obj2).lastModified());
            case 3:
                return kotlin.comparisons.ComparisonsKt.compareValues(((Notebook) obj).getOrder(), ((Notebook) obj2).getOrder());
            case 4:
                return kotlin.comparisons.ComparisonsKt.compareValues(((Notebook) obj).getOrder(), ((Notebook) obj2).getOrder());
            case 5:
                return kotlin.comparisons.ComparisonsKt.compareValues(((File) obj).lastModified(), ((File) obj2).lastModified());
            default:
                return kotlin.comparisons.ComparisonsKt.compareValues(((Notebook) obj).getOrder(), ((Notebook) obj2).getOrder());
        }
    }
}
