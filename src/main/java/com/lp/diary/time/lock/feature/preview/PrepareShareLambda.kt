/*
 * Makes a preview item's file shareable and opens the share flow: file work runs in the caller's
 * context, then shareFile, or showShareError on any exception, runs on the main thread.
 */
package com.lp.diary.time.lock.feature.preview

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun prepareShare(
    activity: MediaPreviewActivity,
    item: PreviewItem,
) {
    try {
        var fileToShare = File(item.path)
        // A missing file ends the call quietly, with neither chooser nor toast.
        if (!fileToShare.exists()) return

        val fileSuffix = fileToShare.extension
        // Without a suffix the file is copied to a cache file named with one
        if (fileSuffix.length == 0) {
            // Type 1 gets .mp4 and every other type gets .png.
            val extension = if (item.type == 1) ".mp4" else ".png"
            val shareTempFile =
                File(activity.externalCacheDir, "shared_" + System.currentTimeMillis() + extension)
            fileToShare.copyTo(shareTempFile, true)
            fileToShare = shareTempFile
        }
        withContext(Dispatchers.Main) {
            shareFile(activity, fileToShare)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            showShareError(activity, e)
        }
    }
}
