/*
 * Lists the day-count challenges. Each carries an id, a sort position, the number of days needed,
 * a reward type and a reward id. The one entry needs 3 days and gives the spring theme's id as its
 * reward. newEmptyChallengeInfoBean turns an entry into a new progress bean that starts with an
 * empty list.
 */
package com.lp.diary.time.lock.feature.challenge;

import kotlin.enums.EnumEntries;

import com.lp.diary.time.lock.data.challenge.daynum.DayNumChallengeInfoBean;
import com.lp.diary.time.lock.theme.ThemeKeys;

import java.util.ArrayList;

public enum DayNumChallengetKeys {
    CHALLENGE1_3D_SPRING_THEME(
            "challenge1_3d_spring_theme",
            1,
            3,
            1,
            ThemeKeys.SPRING_THEME.getId()
    );

    private final String id;
    private final int sortIndex;
    private final int needDay;
    private final int rewardType;
    private final String rewardId;

    /**
     * The last argument is stored as rewardId.
     */
    DayNumChallengetKeys(String id, int sortIndex, int needDay, int rewardType, String rewardType_id) {
        this.id = id;
        this.sortIndex = sortIndex;
        this.needDay = needDay;
        this.rewardType = rewardType;
        this.rewardId = rewardType_id;
    }

    /**
     * Built once at class load from values(), and served to Kotlin-style callers through
     * getEntries().
     */
    private final static EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static EnumEntries getEntries() {
        return ENTRIES;
    }


    public final String getId() {
        return this.id;
    }

    public final int getNeedDay() {
        return this.needDay;
    }

    public final String getRewardId() {
        return this.rewardId;
    }

    public final int getRewardType() {
        return this.rewardType;
    }

    public final int getSortIndex() {
        return this.sortIndex;
    }

    /**
     * Each call passes its own new ArrayList, so two beans made from the same entry never share a
     * list.
     */
    public final DayNumChallengeInfoBean newEmptyChallengeInfoBean() {
        return new DayNumChallengeInfoBean(this.id, this.needDay, new ArrayList<>(),this.rewardType,this.rewardId,this.sortIndex);
    }
}
