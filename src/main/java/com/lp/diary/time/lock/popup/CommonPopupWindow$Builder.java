package com.lp.diary.time.lock.popup;

import android.content.Context;

/**
 * The params object is created but not kept by the builder.
 */
public class CommonPopupWindow$Builder {
    public CommonPopupWindow$Builder(Context context) {
        new PopupController$PopupParams(context);
    }
}
