/*
 * Polls a zip4j ProgressMonitor every 100 ms on a background thread while the archive is written
 * on zip4j's own thread, and forwards percent progress to zipProgressCallback. Setting
 * DiaryBackupHelper.uploadPaused closes the zip, deletes the target and sends -2. When polling
 * ends, onSuccess checks the monitor's result: SUCCESS sends 1 and hands targetFile to
 * onZipFinished.
 */
package app.diary.sync

import app.callbacks.ActionDispatcher
import app.logging.LogHelper.logWarning
import layout.PreferenceFactory
import net.lingala.zip4j.ZipFile
import com.blankj.utilcode.util.ThreadUtils
import java.io.File
import kotlin.math.min
import net.lingala.zip4j.progress.ProgressMonitor

// 轮询 ZipProgress 直至压缩结束，期间汇报进度
class ZipProgressTask(
    val progressMonitor: ProgressMonitor,
    val zipFile: ZipFile,
    val targetFile: File,
    val zipProgressCallback: androidx.work.impl.model.c_2,
    val onZipFinished: (Any) -> Any?
) : ThreadUtils.SimpleTask<Boolean>() {

    /**
     * Returns false only on a pause. True just means the state reached READY, which does not by
     * itself mean the zip succeeded.
     */
    override fun doInBackground(): Boolean {
        while (progressMonitor.state != ProgressMonitor.State.READY) {
            if (DiaryBackupHelper.uploadPaused){
                PreferenceFactory.log(Thread.currentThread().name, ":zip export stopExport!!!", "exportFile")
                zipFile.close()
                targetFile.delete()
                zipProgressCallback.v(-2f)
                return false
            }
            logWarning("ExportPresenter","Percentage done: ${progressMonitor.percentDone}")
            logWarning("ExportPresenter","Current file: ${progressMonitor.fileName}")
            logWarning("ExportPresenter","Current task: ${progressMonitor.currentTask}")
            // Progress is capped at 99%, so 100 becomes 0.99, and 1 is sent only from onSuccess.
            zipProgressCallback.v(min(progressMonitor.percentDone, 99) / 100.0f)
            Thread.sleep(100)
        }
        return true
    }

    override fun onSuccess(success: Boolean) {
        com.tencent.mm.opensdk.modelbiz.a_2.s(
            Thread.currentThread().name, ":",
            "backUp2TargetFile onSuccess:" + success + " " + progressMonitor.result, "ExportPresenter"
        )
        // Only SUCCESS delivers the zip. A failed zip reports -1 without calling onZipFinished.
        if (progressMonitor.result == ProgressMonitor.Result.SUCCESS) {
            zipProgressCallback.v(1f)
            onZipFinished.invoke(targetFile)
        } else if (success) {
            targetFile.delete()
            zipProgressCallback.v(-1f)
        }
    }
}
