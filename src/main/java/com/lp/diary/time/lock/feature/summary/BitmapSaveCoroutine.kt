/*
 * Suspend extension that hands the file, name and bitmap to ImageFileUtils.saveBitmap with fixed
 * flags and returns its nullable result.
 */
package com.lp.diary.time.lock.feature.summary

import android.graphics.Bitmap
import app.display.ImageFileUtils
import java.io.File

suspend fun SummaryImageViewModel.saveBitmap(
    file: File,
    fileName: String,
    bitmap: Bitmap
): String? {
    return ImageFileUtils.saveBitmap(
            file,
            fileName,
            false,
            bitmap,
            true,
            true
        )
}
