/*
 * Holds mood trend results as a value: the number of days with a mood, a total score and a list of
 * percent scores. equals, hashCode and toString are based on these three fields.
 */
package com.lp.diary.time.lock.feature.chart;

import androidx.camera.core.impl.I_2;

import java.util.ArrayList;

import text.StringFormat;

public final class MoodTrendInfo {

    public final int hadMoodDay;
    public final float moodTotalScore;
    /**
     * Stored as the caller passed it, without a copy, so later changes to that list also change
     * equals and hashCode results.
     */
    public final ArrayList moodPercentScoreList;

    public MoodTrendInfo(int hadMoodDay, float moodTotalScore, ArrayList moodPercentScoreList) {
        this.hadMoodDay = hadMoodDay;
        this.moodTotalScore = moodTotalScore;
        this.moodPercentScoreList = moodPercentScoreList;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MoodTrendInfo)) {
            return false;
        }
        MoodTrendInfo moodTrendInfo = (MoodTrendInfo) other;
        // Float.compare is used instead of ==, so NaN equals NaN while 0.0f and -0.0f count as
        // different.
        return this.hadMoodDay == moodTrendInfo.hadMoodDay && Float.compare(this.moodTotalScore, moodTrendInfo.moodTotalScore) == 0 && this.moodPercentScoreList.equals(moodTrendInfo.moodPercentScoreList);
    }

    @Override
    public final int hashCode() {
        // hadMoodDay's hash times 31 and moodTotalScore are combined by I_2.f, and the list's hash
        // is added to the result.
        return this.moodPercentScoreList.hashCode() + I_2.f(Integer.hashCode(this.hadMoodDay) * 31, this.moodTotalScore, 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("MoodTrendInfo(hadMoodDay=");
        sb.append(this.hadMoodDay);
        sb.append(", moodTotalScore=");
        sb.append(this.moodTotalScore);
        sb.append(", moodPercentScoreList=");
        return StringFormat.appendWithSuffix(sb, this.moodPercentScoreList, ")");
    }

    public static final MoodTrendCalculator Companion = new MoodTrendCalculator();
}
