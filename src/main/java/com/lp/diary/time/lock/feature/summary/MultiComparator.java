/*
 * Orders pairs of elements for several kinds of list, with the element type and direction chosen
 * by the kind passed at construction. DEFAULT_INSTANCE uses kind 15, plain ascending order of Long
 * values. Every comparing branch except kind 15 uses Kotlin's compareValues, where null counts as
 * smaller than any value. Kind 15 unboxes instead, so a null element throws NullPointerException.
 * Kinds 0, 3, 13, 14 and any kind not listed throw IllegalStateException, and kind 7 always
 * throws.
 */
package com.lp.diary.time.lock.feature.summary;

import android.view.View;

import app.cloud.CloudFileItem;

import kotlin.comparisons.ComparisonsKt;

import java.io.File;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

import kotlin.Pair;

import layout.PreferenceFactory;

import app.diary.model.TagLab;



import app.backup.thirdparty.SourceTagSummary;
import app.backup.thirdparty.ThirdPartyImportMedia;
import app.backup.thirdparty.ThirdPartyUnavailableMedia;

import androidx.core.view.ViewCompat;

public final class MultiComparator implements Comparator {

    public static final MultiComparator DEFAULT_INSTANCE = new MultiComparator(15);
    public final int kind;

    public MultiComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 0:
                throw new IllegalStateException("kind 0: built nowhere, names a member that exists nowhere, see MultiComparatorUnreached.java");
            case 1:
                // Swapping the arguments gives descending sortNum order, so a tag with the larger
                // sortNum comes first.
                return ComparisonsKt.compareValues(((TagLab) second).getSortNum(), ((TagLab) first).getSortNum());
            case 2:
                return ComparisonsKt.compareValues(((TagLab) second).getSortNum(), ((TagLab) first).getSortNum());
            case 3:
                throw new IllegalStateException("kind 3: built nowhere, names a class that exists nowhere, see MultiComparatorUnreached.java");
            case 4:
                // Descending by modified time. Times 100, 300 and null sort as 300, 100, null,
                // because compareValues(300, 100) is positive and null ranks lowest, which lands
                // it last once the order is reversed.
                return ComparisonsKt.compareValues(((CloudFileItem) second).getModifiedTime(), ((CloudFileItem) first).getModifiedTime());
            case 5:
                return ComparisonsKt.compareValues(((CloudFileItem) second).getModifiedTime(), ((CloudFileItem) first).getModifiedTime());
            case 6:
                // Unlike kinds 4, 5 and 8, this branch keeps the arguments in order, so items sort
                // by ascending id.
                return ComparisonsKt.compareValues(((CloudFileItem) first).getId(), ((CloudFileItem) second).getId());
            case 7:
                // This kind never compares real values: it always throws
                if (first == null) {
                    throw PreferenceFactory.typeError(second);
                }
                throw new ClassCastException();
            case 8:
                return ComparisonsKt.compareValues(((CloudFileItem) second).getModifiedTime(), ((CloudFileItem) first).getModifiedTime());
            case 9:
                // Each element is a Pair whose second value is a SourceTagSummary. The swapped
                // arguments put the larger count first.
                return ComparisonsKt.compareValues(((SourceTagSummary) ((Pair) second).getSecond()).getCount(), ((SourceTagSummary) ((Pair) first).getSecond()).getCount());
            case 10:
                // Ascending by sourceOrder, so an item with sourceOrder 1 sorts before one with 2.
                return ComparisonsKt.compareValues(((ThirdPartyImportMedia) first).getSourceOrder(), ((ThirdPartyImportMedia) second).getSourceOrder());
            case 11:
                return ComparisonsKt.compareValues(((ThirdPartyUnavailableMedia) first).getSourceOrder(), ((ThirdPartyUnavailableMedia) second).getSourceOrder());
            case 12:
                return ComparisonsKt.compareValues(((ThirdPartyImportMedia) first).getSourceOrder(), ((ThirdPartyImportMedia) second).getSourceOrder());
            case 13:
                throw new IllegalStateException("kind 13: built nowhere, names a member that exists nowhere, see MultiComparatorUnreached.java");
            case 14:
                throw new IllegalStateException("kind 14: built nowhere, names a class that exists nowhere, see MultiComparatorUnreached.java");
            case 15:
                // Long.compare returns the sign without subtracting, so values near Long.MIN_VALUE
                // and Long.MAX_VALUE still order correctly.
                return Long.compare(((Long) first), ((Long) second));
            // Any kind not listed above, including a negative one, treats both elements as Views.
            // (That branch is in MultiComparatorUnreached.java: no call site builds such a kind.)
            default:
                throw new IllegalStateException("kind " + this.kind + ": built nowhere, names a class that exists nowhere, see MultiComparatorUnreached.java");
        }
    }
}
