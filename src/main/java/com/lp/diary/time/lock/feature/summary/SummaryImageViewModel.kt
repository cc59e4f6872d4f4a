package com.lp.diary.time.lock.feature.summary

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import android.graphics.Canvas
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.databinding.SummaryBinding
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SummaryImageViewModel : ViewModel() {
    /** The active diaries, posted each time the observed source changes. */
    val resultLiveData: MutableLiveData<List<*>?> = MutableLiveData<List<*>?>()
    val summaryData: LiveData<List<*>?> get() = resultLiveData
    /** The database source being observed; replaced on each onCreate. */
    var diarySource: LiveData<*>? = null

    suspend fun exportImage(
        binding: SummaryBinding,
        fileName: String,
        file: File
    ): String? {
        var bitmap: Bitmap? = null
        try {
            // Capture reads views, so it runs on the main thread; the file write goes to IO.
            withContext(Dispatchers.Main.immediate) {
                bitmap = binding.captureBitmap()
            }
            // A failed capture returns null without writing a file.
            val captured = bitmap ?: return null
            return withContext(Dispatchers.IO) {
                saveBitmap(file, fileName, captured)
            }
        } finally {
            // Runs on every path, including failure and cancellation, and only after the save has
            // finished using the bitmap.
            bitmap?.recycle()
            System.gc()
        }
    }
}

/** Draws the summary screen's root view into a new bitmap; null before it is laid out. */
private fun SummaryBinding.captureBitmap(): Bitmap? {
    val view = root
    if (view.width <= 0 || view.height <= 0) return null
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return bitmap
}
