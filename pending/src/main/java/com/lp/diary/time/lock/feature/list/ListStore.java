package com.lp.diary.time.lock.feature.list;

import androidx.lifecycle.O_2;

public abstract class ListStore {
    /**
     * A single shared instance held statically for the life of the process.
     */
    public static final O_2 store = new O_2();
}
