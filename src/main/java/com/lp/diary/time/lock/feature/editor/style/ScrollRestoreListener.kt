/*
 * One-shot layout listener that, on the next layout of its view, scrolls the activity's scrollView
 * to the saved offset and clears pendingScrollY. It removes itself first.
 */
package com.lp.diary.time.lock.feature.editor.style

import android.view.View

class ScrollRestoreListener(
    val activity: DiaryPageStyleActivity,
    val scrollY: Int,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        v.removeOnLayoutChangeListener(this)
        activity.scrollView.scrollTo(0, scrollY)
        activity.pendingScrollY = null
    }
}
