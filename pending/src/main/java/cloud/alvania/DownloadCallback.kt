/*
 * Bridges a download SDK's callbacks to a thread that blocks on a CountDownLatch, selected by
 * kind. With a nonzero kind it receives the built DownloadTask, adds a kind-0 copy of itself as a
 * listener and starts the task. With kind 0 it receives TaskState updates: running states only
 * report progress, while abort, completion and failure each fill the shared refs and count the
 * latch down once. The waiting thread reads errorRef, resultRef and downloadFailureRef after the
 * latch opens.
 */
package cloud.alvania

import android.util.Log
import com.alicloud.databox.opensdk.Consumer
import garrofen.download.CompletedState
import garrofen.download.DownloadLoopTask
import garrofen.download.DownloadTask
import garrofen.download.FailedState
import garrofen.download.RunningState
import garrofen.download.SimpleTaskState
import garrofen.download.TaskState
import app.logging.LogHelper
import app.progress2.ProgressListener
import app.util.TaskRunnable
import com.google.android.gms.internal.measurement.W1_2
import java.io.File
import java.util.concurrent.CancellationException

/**
 * kind 0 handles TaskState updates; any other value handles the DownloadTask passed in once the
 * download is built.
 */
class DownloadCallback(
    private val errorRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    private val fileIdRef: String?,
    private val latch: java.util.concurrent.CountDownLatch,
    private val resultRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    private val progressListener: ProgressListener?,
    private val downloadFailureRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    private val driver: AliPanDriveImpl,
    private val kind: Int
) : Consumer<Any?> {

    override fun accept(data: Any?) {
        if (kind != 0) {
            // The download was built: watch its state and start it unless already running
            val task = data as DownloadTask
            LogHelper.log("CloudDrive", "buildDownload success $task")
            // The copy shares every ref and the latch, so state updates write results where the
            // waiting caller reads them.
            val stateCallback = DownloadCallback(
                errorRef,
                fileIdRef,
                latch,
                resultRef,
                progressListener,
                downloadFailureRef,
                driver,
                0
            )
            task.listeners.add(stateCallback)
            val downloader = task.downloader
            val runningTasks = downloader.runningTasks
            val started: Boolean
            // A task already in runningTasks gets no second download loop, and started is logged
            // as false.
            if (runningTasks.containsKey(task)) {
                started = false
            } else {
                downloader.mainHandler.post(TaskRunnable(25, task))
                // The future is stored under the task just below, so a later call for the same
                // task takes the branch above.
                val future = downloader.executor.submit(DownloadLoopTask(downloader, task, null, null, 0))
                runningTasks.put(task, future)
                Log.d("GarrofenSdk", "GarrofenDownloader downloadLoop")
                started = true
            }
            LogHelper.log("CloudDrive", "start task = $task startResult = $started")
            return
        }

        // Any value that is not a TaskState fails this cast with a ClassCastException.
        val result = data as TaskState
        // Abort leaves resultRef untouched, so the waiting side sees only the cancellation in
        // errorRef.
        if (result == SimpleTaskState.ABORT) {
            errorRef.element = CancellationException("Aliyun Drive index download cancelled")
            Log.i("CloudDrive", Thread.currentThread().name + ":Abort startDownloadFile fileId:" + fileIdRef + " taskState Abort")
            latch.countDown()
            return
        }

        if (result is CompletedState) {
            val downloadedFile = File(result.filePath)
            resultRef.element = downloadedFile
            // Reports 1.0 on completion even if the last running update was below it, e.g. 0.98.
            progressListener?.onProgress(1.0f)
            Log.i("CloudDrive", Thread.currentThread().name + ":Completed startDownloadFile fileId:" + fileIdRef + " downloadedFile: " + resultRef.element)
            latch.countDown()
            return
        }

        // errorRef keeps the raw exception, and downloadFailureRef gets the result of
        // toAuthInvalidException with its refresh flag set to true.
        if (result is FailedState) {
            val exception = result.exception
            errorRef.element = exception
            val message = exception.localizedMessage
            val throwable = result.exception
            val stackTrace = W1_2.V(throwable)
            com.tencent.mm.opensdk.modelbiz.a_2.s(
                Thread.currentThread().name,
                ":",
                "Failed startDownloadFile fileId:" + fileIdRef + " taskState Failed, exception:" + exception + "  " + message + " " + stackTrace,
                "CloudDrive"
            )
            val authInvalidException = driver.toAuthInvalidException(throwable, "DownloadFile", true)
            downloadFailureRef.element = authInvalidException
            latch.countDown()
            return
        }

        if (result is RunningState) {
            // Fraction of bytes, e.g. 25 of 100 gives 0.25. A totalSize of 0 reports no
            // progress. Running updates never release the latch.
            if (result.totalSize > 0) {
                progressListener?.onProgress(result.downloadedSize.toFloat() / result.totalSize.toFloat())
            }
            return
        }

        // WAITING is ignored; any other unhandled state throws NoWhenBranchMatchedException.
        if (result != SimpleTaskState.WAITING) {
            throw NoWhenBranchMatchedException()
        }
    }
}
