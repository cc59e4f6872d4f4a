package com.lp.diary.time.lock.feature.toolbar;

import china.user.TypedHolder;

/**
 * Adds no state; both arguments go straight to TypedHolder.
 */
public final class ToolBarIntObjectHolderTwo extends TypedHolder {

    public ToolBarIntObjectHolderTwo(int i, Object obj) {
        super(i, obj);
    }
}
