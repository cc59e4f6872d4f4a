/*
 * Handles an image tap: kind 0 closes the activity, and any other kind starts the share flow in
 * the activity's lifecycle scope, which cancels it if the activity is destroyed.
 */
package com.lp.diary.time.lock.feature.summary

import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class SummaryActionListener(
  val activity: SummaryActivity,
  val kind: Int
) : (ImageView) -> Unit {
  override fun invoke(p1: ImageView) {
    when (kind) {
      0 -> {
        activity.finish()
      }

      else -> {
        activity.lifecycleScope.launch { ShareFlowTask(activity).run() }
      }
    }
  }
}
