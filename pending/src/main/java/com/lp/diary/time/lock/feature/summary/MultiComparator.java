package com.lp.diary.time.lock.feature.summary;

import android.view.View;

import app.cloud.CloudFileItem;

import com.google.android.gms.internal.auth.m_2;

import java.io.File;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

import kotlin.Pair;

import layout.PreferenceFactory;

import app.diary.model.TagLab;

import ordering.IndexedEntry;

import ranking.RankedItem;

import app.backup.thirdparty.SourceTagSummary;
import app.backup.thirdparty.ThirdPartyImportMedia;
import app.backup.thirdparty.ThirdPartyUnavailableMedia;

import androidx.core.view.ViewCompat;
import view.ElevationHelper;

/**
 * One comparator whose kind fixes both the element type and the sort key. Elements of any other
 * type throw ClassCastException on the cast.
 */
public final class MultiComparator implements Comparator {

    /**
     * Kind 15 orders boxed Long values in ascending order. A null element throws
     * NullPointerException on unboxing.
     */
    public static final MultiComparator DEFAULT_INSTANCE = new MultiComparator(15);
    public final int kind;

    public MultiComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 0:
                // Kinds 0, 1, 2, 4, 5, 8 and 9 pass the second element first. Kinds 6 and 10 to 14
                // pass the first element first.
                return m_2.h((Float) ((Map.Entry) second).getValue(), (Float) ((Map.Entry) first).getValue());
            case 1:
                return m_2.h(((TagLab) second).sortNum, ((TagLab) first).sortNum);
            case 2:
                return m_2.h(((TagLab) second).sortNum, ((TagLab) first).sortNum);
            case 3:
                IndexedEntry firstEntry = (IndexedEntry) first;
                IndexedEntry secondEntry = (IndexedEntry) second;
                // Ascending by index: an entry at index 2 sorts before one at index 5.
                return firstEntry.index - secondEntry.index;
            case 4:
                return m_2.h(((CloudFileItem) second).modifiedTime, ((CloudFileItem) first).modifiedTime);
            case 5:
                return m_2.h(((CloudFileItem) second).modifiedTime, ((CloudFileItem) first).modifiedTime);
            case 6:
                return m_2.h(((CloudFileItem) first).id, ((CloudFileItem) second).id);
            case 7:
                // This kind never compares real values: it always throws
                if (first == null) {
                    throw PreferenceFactory.typeError(second);
                }
                throw new ClassCastException();
            case 8:
                return m_2.h(((CloudFileItem) second).modifiedTime, ((CloudFileItem) first).modifiedTime);
            case 9:
                return m_2.h(((SourceTagSummary) ((Pair) second).getSecond()).count, ((SourceTagSummary) ((Pair) first).getSecond()).count);
            case 10:
                return m_2.h(((ThirdPartyImportMedia) first).sourceOrder, ((ThirdPartyImportMedia) second).sourceOrder);
            case 11:
                return m_2.h(((ThirdPartyUnavailableMedia) first).sourceOrder, ((ThirdPartyUnavailableMedia) second).sourceOrder);
            case 12:
                return m_2.h(((ThirdPartyImportMedia) first).sourceOrder, ((ThirdPartyImportMedia) second).sourceOrder);
            case 13:
                return m_2.h(((File) first).getName(), ((File) second).getName());
            case 14:
                return m_2.h(((RankedItem) first).rank, ((RankedItem) second).rank);
            case 15:
                return Long.compare(((Long) first), ((Long) second));
            // Any kind not listed above, including a negative one, treats both elements as Views.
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
