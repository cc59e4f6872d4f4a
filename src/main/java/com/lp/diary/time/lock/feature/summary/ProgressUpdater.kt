/*
 * Maps step to progress as step × 0.05 + 0.05, so step 18 gives 0.95.
 */
package com.lp.diary.time.lock.feature.summary

class ProgressUpdater(
  val activity: SummaryActivity, val step: Int
) {

  fun update() {
    activity.loadingDialog?.setProgress((step * 0.05f) + 0.05f)
  }
}
