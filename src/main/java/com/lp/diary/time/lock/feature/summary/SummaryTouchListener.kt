/*
 * Restarts the delayed loop of looping rows when a touch begins, without taking the touch from the
 * RecyclerView. On ACTION_DOWN the touched row drops every pending callback and schedules a
 * LoopScrollTask after delayAfterClick, with code 1. When it has a listener, its
 * LoopingRecyclerView siblings under the same parent do the same with code 0.
 */
package com.lp.diary.time.lock.feature.summary

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class SummaryTouchListener(val loopingView: LoopingRecyclerView) : RecyclerView.OnItemTouchListener {

  override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

  override fun onInterceptTouchEvent(
    rv: RecyclerView,
    e: MotionEvent
  ): Boolean {
    if (e.action == MotionEvent.ACTION_DOWN) {
      loopingView.apply {
        if (touching) {
          touching = false
        }
        // Clearing all pending callbacks first means repeated touches restart the delay instead of
        // stacking tasks.
        loopHandler.removeCallbacksAndMessages(null)
        loopHandler.postDelayed(LoopScrollTask(this, 1), delayAfterClick)
      }
      // Reset the delayed loop of the other linked views as well
      loopingView.listener?.run {
        // The linked views are the looping rows that share this view's parent.
        ((loopingView.parent as? android.view.ViewGroup)?.let { parent ->
          (0 until parent.childCount).map { parent.getChildAt(it) }.filterIsInstance<LoopingRecyclerView>()
        } ?: emptyList()).forEach {
          if (it != loopingView) {
            if (it.touching) {
              it.touching = false
            }
            it.apply {
              loopHandler.removeCallbacksAndMessages(null)
              loopHandler.postDelayed(LoopScrollTask(this, 0), delayAfterClick)
            }
          }
        }
      }
    }
    // Never intercepts, so the RecyclerView and its items handle the touch as usual.
    return false
  }

  override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

}
