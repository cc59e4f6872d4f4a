package com.lp.diary.time.lock.feature.timeline.style;

import china.user.TypedHolder;

/**
 * Adds no state; the position goes straight to TypedHolder.
 */
public final class StyleIntHolder extends TypedHolder {

    public StyleIntHolder(int position) {
        super(position);
    }
}
