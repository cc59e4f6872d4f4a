package com.lp.diary.time.lock.feature.toolbar;

import china.user.TypedHolder;

/**
 * Adds no state; both arguments go straight to TypedHolder.
 */
public final class ToolBarIntObjectHolderFive extends TypedHolder {

    public ToolBarIntObjectHolderFive(int i, Object obj) {
        super(i, obj);
    }
}
