/*
 * Static lookup from each TimePeriod ordinal to a fixed case number from 1 to 5, filled once when
 * the class loads. A switch over the enum can index this array, so its case numbers do not depend
 * on the order in which the constants are declared.
 */
package com.lp.diary.time.lock.feature.topbar;

public abstract class JournalTopBarTimePeriodMap {
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$topbar$JournalTopBar$TimePeriod;

    static {
        // Sized from values(). Each assignment is guarded, so a constant missing at run time
        // leaves its slot at 0 instead of stopping class initialisation.
        int[] is = new int[JournalTopBar.TimePeriod.values().length];
        try {
            is[JournalTopBar.TimePeriod.MORNING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[JournalTopBar.TimePeriod.NOON.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[JournalTopBar.TimePeriod.AFTERNOON.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is[JournalTopBar.TimePeriod.EVENING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            is[JournalTopBar.TimePeriod.NIGHT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$topbar$JournalTopBar$TimePeriod = is;
    }
}
