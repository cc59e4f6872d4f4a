/*
 * Runs the share flow: it shows a progress dialog, exports the image on an IO thread, closes the
 * dialog, and on success offers a two-choice dialog. The dialog is stored in
 * activity.loadingDialog, which ProgressUpdater drives during the export, so it must be assigned
 * first. Progress goes to 0.05 here, 0.10 to 0.95 from the exporter, then 1.
 */
package com.lp.diary.time.lock.feature.summary

import androidx.appcompat.app.y_2
import androidx.work.impl.model.f
import app.dialog2.SingletonFactory
import com.lp.common.uimodule.progress.WaitProgressDialogLauncher
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.chart.ActionDispatcher
import app.common.util.ColorResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.dialog.DialogColorConfig
import app.dialog.DialogHelper
import app.theme.ThemeManager
import java.io.File

class ShareFlowTask(val activity: SummaryActivity) {

  suspend fun run() {
    activity.loadingDialog = WaitProgressDialogLauncher.show(
      activity,
      cancelBtnColor = ColorResolver.getColor(R.color.randomColor),
      cardBgColor = ThemeManager.getCurrentTheme().getBackgroundColor(),
      title = f.k(R.string.diyingApp),
      titleColor = ThemeManager.getCurrentTheme().getTextColor(),
      desc = "",
      hideCancel = true,
      observerId = System.currentTimeMillis().toString(),
      progressData = null,
      progressColor = ThemeManager.getCurrentTheme().getAccentColor(),
      bgColor = ColorResolver.getColor(R.color.magenta05),
      callback = y_2(15, activity)
    )
    activity.loadingDialog?.setProgress(0.05f)
    delay(300)
    // The export runs on IO and gives the written image's path, or null.
    val exportFile: File? =
      (withContext(Dispatchers.IO) { BitmapExporter(activity).export() } as String?)?.let(::File)
    // Runs whether or not the export gave a path, so the dialog is closed in both cases.
    activity.loadingDialog?.setProgress(1f)
    activity.loadingDialog?.dismissAndDetach()

    // A null path ends the flow silently once the dialog is closed.
    if (exportFile != null) {
      // Both options use the same theme colors and differ only in their text resource.
      val shareItems = listOf(
        DialogColorConfig(
          ThemeManager.getCurrentTheme().getAccentColor(),
          ThemeManager.getCurrentTheme().getSubtitleColor(), f.k(
            R.string.twOneTwoFn
          )
        ), DialogColorConfig(
          ThemeManager.getCurrentTheme().getAccentColor(),
          ThemeManager.getCurrentTheme().getSubtitleColor(), f.k(
            R.string.twOneThreeFn
          )
        ),
      )

      // The (Int) -> Any? handler carries the exported file into ActionDispatcher with code 1.
      DialogHelper.showColorConfigDialog(
        activity,
        shareItems,
        ThemeManager.getCurrentTheme().getBackgroundColor(),
        ThemeManager.getCurrentTheme().getTextColor(),
        null,
        ThemeManager.getCurrentTheme().getButtonColor(),
        f.k(R.string.twFiveNine),
        null,
        ActionDispatcher(activity, 1, exportFile) as (Int) -> Any?,
        SingletonFactory(25) as () -> Unit
      )
    }
  }
}
