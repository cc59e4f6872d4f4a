/*
 * Abstract activity base that holds one shared constant, DEFAULT_INDEX, fixed at 0.
 */
package com.lp.diary.time.lock.feature.sync.snapshot;

import app.launch.BaseActivity;

public abstract class SnapshotDefaults extends BaseActivity {
    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
    }
}
