/*
 * Prepares the share image: it empties a cache subdirectory, steps the loading dialog's progress
 * on the main thread, then has the view model write the image into that directory. ShareFlowTask
 * reads the result as a path string or null.
 */
package com.lp.diary.time.lock.feature.summary

import com.lp.diary.time.lock.application.LockTimeApplication
import common.CommonHelpers
import app.common.util.ensureDirectory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.io.File

class BitmapExporter(val activity: SummaryActivity) {

  suspend fun export(): Any? {

    CommonHelpers.logPrefixed(Thread.currentThread().name, ":getCacheDir", "exportFile")

    val imagesDir = File(
      LockTimeApplication.instance!!.cacheDir, "bmpShareDir"
    )
    ensureDirectory(imagesDir)
    if (imagesDir.exists()) {
      // Removes earlier exports before the new image is written.
      imagesDir.listFiles().forEach { it.deleteRecursively() }
    }
    // Waits at least 900 ms in all, and progress moves from 0.10 to 0.95.
    for (i in 1..18) {
      delay(50)
      withContext(Dispatchers.Main) { ProgressUpdater(activity, i).update() }
    }
    return activity.viewModel.exportImage(activity.binding,
      "${com.tencent.mm.opensdk.modelbiz.a_2.j(
        System.currentTimeMillis(),
        "diary_"
      )}",
      imagesDir
    )
  }
}
