/*
 * Lists the guide tips, each pairing a string id that repeats the constant's name with an integer
 * order; the orders 10 and 20 leave gaps between them, and getEntries returns a list of every
 * constant built once at class load.
 */
package com.lp.diary.time.lock.feature.guide;

import kotlin.enums.EnumEntries;


public enum GuideType {
    ShowCloudTips("ShowCloudTips", 10),
    ShowAccountLoginTips("ShowAccountLoginTips", 20);
    
    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final String id;
    private final int order;

    GuideType(String id, int order) {
        this.id = id;
        this.order = order;
    }

    public final String getId() {
        return this.id;
    }

    public final int getOrder() {
        return this.order;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
