/*
 * WorkManager job that switches to the main dispatcher and returns whatever runNotebookPdfTask
 * reports as the work result.
 */
package com.lp.diary.time.lock.feature.notebook

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.notebook.runNotebookPdfTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotebookPDFWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result =
        withContext(Dispatchers.Main.immediate) { runNotebookPdfTask() }
}
