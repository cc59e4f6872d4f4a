package com.lp.diary.time.lock.feature.toolbar;

import china.user.TypedHolder;

/**
 * Adds no state; both arguments go straight to TypedHolder.
 */
public final class ToolBarIntObjectHolderThree extends TypedHolder {

    public ToolBarIntObjectHolderThree(int i, Object obj) {
        super(i, obj);
    }
}
