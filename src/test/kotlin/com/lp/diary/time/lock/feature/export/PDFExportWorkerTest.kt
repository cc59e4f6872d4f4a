package com.lp.diary.time.lock.feature.export

import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PDFExportWorkerTest {

    @Test
    fun workNamingNoQueuedExportFails() {
        val app = RuntimeEnvironment.getApplication()
        val background = Executors.newSingleThreadExecutor()
        val done = SettableFuture.create<Void>().apply { set(null) }
        val params = WorkerParameters(
            UUID.randomUUID(), workDataOf("data_pdf_export_task" to "task-1"), emptyList(),
            WorkerParameters.RuntimeExtras(), 0, 0, background, WorkManagerTaskExecutor(background),
            WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> done }, { _, _, _ -> done })
        // WorkManager's default factory makes the worker by its class name, as for an enqueued request
        val worker = WorkerFactory.getDefaultWorkerFactory()
            .createWorkerWithDefaultFallback(app, PDFExportWorker::class.java.name, params) as PDFExportWorker

        // no export is queued in this process under that id: the worker runs nothing and fails
        assertEquals(ListenableWorker.Result.failure(), runBlocking { worker.doWork() })
    }
}
