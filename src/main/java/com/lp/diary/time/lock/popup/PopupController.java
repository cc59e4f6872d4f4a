package com.lp.diary.time.lock.popup;

import android.content.Context;

public final class PopupController {
    /**
     * Holds no state; the context argument is not stored.
     */
    static class PopupParams {
        public PopupParams(Context context) {
        }
    }
}
