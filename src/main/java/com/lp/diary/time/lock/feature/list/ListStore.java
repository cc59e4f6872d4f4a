/*
 * Holds one process-wide MutableLiveData, created at class load, that any code can post to or
 * observe.
 */
package com.lp.diary.time.lock.feature.list;

import androidx.lifecycle.MutableLiveData;

public abstract class ListStore {
    public static final MutableLiveData store = new MutableLiveData();
}
