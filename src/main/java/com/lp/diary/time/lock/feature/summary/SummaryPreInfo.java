/*
 * Holds a year number, a list of diaries and a long time value, with equals, hashCode and toString
 * built from all three fields.
 */
package com.lp.diary.time.lock.feature.summary;

import layout.PreferenceFactory;

import app.util.Helpers;

import java.util.ArrayList;
import com.lp.diary.time.lock.database.table.Diary;

public final class SummaryPreInfo {
    public final int year;
    public final ArrayList<Diary> currentYearDiaryList;
    public final long firstDiaryTime;

    public SummaryPreInfo(int year, ArrayList<Diary> currentYearDiaryList, long firstDiaryTime) {
        this.year = year;
        // The caller's list itself is kept, not a copy, so later changes to that list change what
        // equals and hashCode return. A null list makes equals throw NullPointerException.
        this.currentYearDiaryList = currentYearDiaryList;
        this.firstDiaryTime = firstDiaryTime;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SummaryPreInfo)) {
            return false;
        } else {
            SummaryPreInfo info = (SummaryPreInfo) other;
            if (this.year != info.year) {
                return false;
            } else if (!this.currentYearDiaryList.equals(info.currentYearDiaryList)) {
                return false;
            } else {
                return this.firstDiaryTime == info.firstDiaryTime;
            }
        }
    }

    @Override
    public final int hashCode() {
        // For year 10 the seed is 10 * 31 = 310, which Helpers.hashList combines with the list.
        // For a firstDiaryTime of 5, Long.hashCode then adds 5.
        int yearHash = Integer.hashCode(this.year) * 31;
        int listHash = Helpers.hashList(this.currentYearDiaryList, yearHash, 31);
        return listHash + Long.hashCode(this.firstDiaryTime);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("SummaryPreInfo(year=");
        builder.append(this.year).append(", currentYearDiaryList=").append(this.currentYearDiaryList).append(", firstDiaryTime=");
        return PreferenceFactory.appendLong(builder, this.firstDiaryTime, ")");
    }
}
