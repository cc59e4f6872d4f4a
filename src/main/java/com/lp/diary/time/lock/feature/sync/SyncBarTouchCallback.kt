package com.lp.diary.time.lock.feature.sync

import android.view.MotionEvent
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.WindowCallbackWrapper

/**
 * Wraps the window callback of the activity that a SyncBar is attached to: a touch that starts
 * outside the bar (SyncBar.isTouchOutside) collapses its open panel, and every event still goes on
 * to the wrapped callback.
 */
class SyncBarTouchCallback(
    private val activity: AppCompatActivity,
    callback: Window.Callback,
    private val bar: SyncBar,
) : WindowCallbackWrapper(callback) {

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN && bar.isTouchOutside(event.rawX, event.rawY, activity)) {
            bar.collapse()
        }
        return super.dispatchTouchEvent(event)
    }
}
