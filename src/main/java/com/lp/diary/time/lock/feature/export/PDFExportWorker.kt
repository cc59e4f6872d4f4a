/*
 * Runs as a WorkManager CoroutineWorker whose doWork switches to the main thread (at once if
 * already there) and returns the Result that exportNotify produces for this worker.
 */
package com.lp.diary.time.lock.feature.export

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.dialog2.exportNotify
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PDFExportWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.Main.immediate) {
            exportNotify(this@PDFExportWorker)
        }
    }
}
