package com.lp.diary.time.lock.popup;

import android.content.Context;

/**
 * Holds no state; the context argument is not stored.
 */
class PopupController$PopupParams {
    public PopupController$PopupParams(Context context) {
    }
}
