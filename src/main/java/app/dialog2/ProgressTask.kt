/*
 * Carries one progress value to one of three targets, chosen by kind: 0 updates a PdfExporter's
 * state, 1 shows or updates the export progress dialog of an ExportProgressController, and any
 * other value updates a LocalBackupWorker's stored request. The target is cast to the type that
 * matches kind, so a mismatched pair throws ClassCastException. Kind 0 and the worker branch both
 * cap progress at 0.99.
 */
package app.dialog2

import android.os.SystemClock
import app.backup2.LocalBackupManager
import app.common.util.ColorResolver
import app.theme.ThemeManager
import com.lp.common.uimodule.progress.WaitProgressDialogLauncher
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.backup.ExportProgressController
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupWorker
import kotlin.math.max

class ProgressTask(
    private val target: Any,
    private val progress: Float,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val exporter = target as PdfExporter
                // Only a RUNNING state is updated, and max keeps progress from moving backwards:
                // with a current value of 0.6, an incoming 0.4 leaves 0.6, while an incoming 1.3
                // is capped to 0.99.
                val current = exporter.statusLiveData.value as ExportState?
                if (current == null || current.status != PdfExporter.Status.RUNNING) return
                (exporter.statusLiveData as androidx.lifecycle.MutableLiveData<ExportState>).setValue(
                    current.copy(progress = max(current.progress, progress.coerceIn(0f, 0.99f)))
                )
            }
            1 -> {
                val controller = target as ExportProgressController
                val progressFraction = progress
                // refreshFragment gets the first chance to set progressDialog; a new dialog is
                // created only if it is still null after that.
                if (controller.progressDialog == null) {
                    controller.refreshFragment()
                }
                if (controller.progressDialog == null) {
                    val message = androidx.work.impl.model.f.k(R.string.sys_backup_preparing_export_package)
                    // No dialog is shown once the fragment manager has saved its state, or while
                    // the activity is not resumed. progressDialog then stays null, setProgress
                    // below does nothing, and a later run tries again.
                    if (!controller.activity.supportFragmentManager.isStateSaved) {
                        val theme = ThemeManager.getCurrentTheme()
                        if (!controller.activity.paused) {
                            controller.progressDialog = WaitProgressDialogLauncher.show(
                                controller.activity,
                                ColorResolver.resolve(R.color.theme_primary_color),
                                ThemeManager.getCurrentTheme().dayTextColor,
                                message,
                                ThemeManager.getCurrentTheme().subtitleColor,
                                "",
                                false,
                                "",
                                null,
                                theme.cardColor,
                                ColorResolver.resolve(2131099912),
                                callback = object : dialogs.JsonlLineReader {
                                    // The buttons reach the listener with the dialog stored below.
                                    override fun doPositive(observerId: String?) {
                                        // The positive button maps to onProgressCancel and the
                                        // negative one to onDialogDismissed, each only once a
                                        // dialog has been stored.
                                        controller.progressDialog?.let { controller.progressListener.onProgressCancel(it) }
                                    }
                                    override fun doNegative(observerId: String?) {
                                        controller.progressDialog?.let { controller.progressListener.onDialogDismissed(it) }
                                    }
                                },
                                tag = "ExportProgressDialogFragment"
                            )
                        }
                    }
                }
                controller.progressDialog?.setProgress(progressFraction)
            }
            else -> {
                val worker = target as LocalBackupWorker
                // Finished or cancelled workers are checked both before and after the copy, so
                // progress is never stored for them.
                if (worker.finished || worker.isCancelled()) return
                val current = worker.request ?: return
                val updated = current.copy(progress = progress.coerceIn(0f, 0.99f))
                if (worker.finished || worker.isCancelled()) return
                worker.request = updated
                // Each update is stored and persisted, while the notification below is throttled.
                LocalBackupManager.persistState(worker.applicationContext, updated, false)
                val now = SystemClock.elapsedRealtime()
                // The notification appears at most once per second: if the last one was at 5000
                // ms, a run at 5600 skips it, while a run at 6000 shows it and resets startTime.
                if (now - worker.startTime >= 1_000L) {
                    worker.startTime = now
                    worker.showNotification(10002, updated)
                }
            }
        }
    }
}

// BaseActivity keeps its paused flag private: read here from its lifecycle, the activity counts as
// paused whenever it is not resumed.
private val app.launch.BaseActivity.paused: Boolean
    get() = !lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)
