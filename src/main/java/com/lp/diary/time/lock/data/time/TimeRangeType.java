/*
 * Holds int codes for time-range choices, from 0 for the last seven days up to 6 for all time. The
 * codes are distinct but declared out of order, and the private constructor leaves INSTANCE as the
 * only object.
 */
package com.lp.diary.time.lock.data.time;

public final class TimeRangeType {
    public static final int LAST_30D = 1;
    public static final int ALL = 6;
    public static final int LAST_90D = 2;
    public static final int LAST_7D = 0;
    public static final TimeRangeType INSTANCE = new TimeRangeType();
    public static final int THIS_WEEK = 3;
    public static final int THIS_MONTH = 4;
    public static final int THIS_YEAR = 5;

    private TimeRangeType() {
    }
}
