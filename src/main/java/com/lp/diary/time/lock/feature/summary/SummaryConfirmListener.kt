/*
 * Handles a card tap by showing a colored confirm dialog for the diary at index. The kind picks
 * both the message and the OpenDiaryAction mode.
 */
package com.lp.diary.time.lock.feature.summary

import androidx.work.impl.model.f
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import app.common.util.ColorResolver

class SummaryConfirmListener(
  val activity: SummaryActivity,
  val index: Int,
  val kind: Int
) : (MaterialCardView) -> Unit {
  override fun invoke(p1: MaterialCardView) {
    when (kind) {
      // Kind 0 pairs the noDownLoadApp text with mode 1, the reverse of the kind number, while
      // other kinds use openDairyAlert with mode 0.
      0 -> {
        AppDialogs.showColoredDialog(
          ColorResolver.getColor(R.color.primaryColor),
          activity,
          OpenDiaryAction(activity, index, 1),
          f.k(R.string.noDownLoadApp)
        )
      }

      else -> {
        AppDialogs.showColoredDialog(
          ColorResolver.getColor(R.color.primaryColor),
          activity,
          OpenDiaryAction(activity, index, 0),
          f.k(R.string.openDairyAlert)
        )
      }
    }
  }
}
