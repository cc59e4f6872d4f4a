package com.lp.diary.time.lock.feature.user;

import entries.EntryList;

import support.EntryLists;

public enum VIPTimeOutType {
    NONE,
    TIMEOUI,
    WILL_TIMEOUT;
    
    /**
     * Built once, in declaration order: NONE, TIMEOUI, WILL_TIMEOUT.
     */
    private static final EntryList $ENTRIES = EntryLists.of(values());

    public static EntryList getEntries() {
        return $ENTRIES;
    }
}
