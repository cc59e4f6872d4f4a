package com.lp.diary.time.lock.popup;

import android.content.Context;

public final class CommonPopupWindow {
    /**
     * The params object is created but not kept by the builder.
     */
    public static class Builder {
        public Builder(Context context) {
            new PopupController.PopupParams(context);
        }
    }
}
