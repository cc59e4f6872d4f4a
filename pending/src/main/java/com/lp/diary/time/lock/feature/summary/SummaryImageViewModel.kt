package com.lp.diary.time.lock.feature.summary

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.n0
import app.database.ExportRepository
import app.databinding.SummaryBinding
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SummaryImageViewModel : n0() {
    private val resultLiveData: MutableLiveData<SaveResult<String>?> = MutableLiveData<SaveResult<String>?>()
    private var repository: ExportRepository? = null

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
