/*
 * Runnable with two modes that defers InputToolBar work across turns of the message queue. Kind 0
 * posts a kind 1 runnable to the toolbar. Kind 1 takes the toolbar's decorCallback, clears the
 * field and invokes the callback.
 */
package com.lp.diary.time.lock.feature.toolbar;

import kotlin.jvm.functions.Function0;

public final class ToolBarDeferredRunnable implements Runnable {
    // 0: post again, otherwise run the pending callback once
    public final int kind;
    public final InputToolBar toolBar;

    public ToolBarDeferredRunnable(InputToolBar inputToolBar) {
        this.kind = 1;
        this.toolBar = inputToolBar;
    }

    public ToolBarDeferredRunnable(InputToolBar bar, InputToolBar inputToolBar) {
        this.kind = 0;
        this.toolBar = inputToolBar;
    }

    @Override
    public final void run() {
        if (this.kind != 0) {
            InputToolBar inputToolBar = this.toolBar;
            Function0 voidCallback = inputToolBar.decorCallback;
            if (voidCallback != null) {
                // The field is cleared before the call, so a re-entrant call or a second queued
                // runnable finds null and cannot run the same callback twice.
                inputToolBar.decorCallback = null;
                voidCallback.invoke();
                return;
            }
            return;
        }
        InputToolBar inputToolBar = this.toolBar;
        inputToolBar.post(new ToolBarDeferredRunnable(inputToolBar));
    }
}
