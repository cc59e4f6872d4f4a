/*
 * Runs at most one local backup or import operation at a time. start records a RUNNING
 * LocalBackupState, enqueues a LocalBackupWorker under the unique name local_backup whose work id
 * is the state id, and attaches a BackupWorkObserver to it. Every state change goes through
 * persistState, which publishes to stateLiveData and can also store a JSON record in the
 * local_backup_operation preferences; restoreOperation reloads that record in a new process. The
 * stopping and cancelled flags are shared with the observer and the worker loops. persistState
 * sets stateLiveData.value directly, so it must be called on the main thread.
 */
package app.backup2

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.diary.sync.BackupRestorer
import app.dispatch4.AppUtils
import app.util.Helpers
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupKind
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupStatus
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupWorker
import org.json.JSONObject
import java.io.File
import java.util.UUID

object LocalBackupManager {

    /**
     * Holds the current operation, or null after clearOperation; readers compare its id and
     * isRunning before changing it.
     */
    val stateLiveData = MutableLiveData<LocalBackupState?>()

    @Volatile
    var stopping = false

    @Volatile
    var cancelled = false

    /**
     * Ensures restoreOperation reads the saved record at most once per process.
     */
    var restored = false

    /**
     * The cancel flags are raised even when nothing is running. The state and work change only
     * when a running state exists and no stop is under way.
     */
    fun cancel2() {
        cancelled = true
        BackupRestorer.restoring = true
        BackupRestorer.cancelled = true

        val current = stateLiveData.value as LocalBackupState? ?: return
        if (stopping || !current.isRunning) return

        val context = AppUtils.context
        // CANCELLED is published before the work is cancelled, so when the observer sees the
        // finished work the state is no longer running and it does not replace CANCELLED with
        // INTERRUPTED.
        persistState(
            context = context,
            state = current.copy(status = LocalBackupStatus.CANCELLED),
            persist = true
        )
        // The state id was also used as the work request id in start, so this targets that same
        // work.
        WorkManager.getInstance(context)
            .cancelWorkById(UUID.fromString(current.id))
    }

    /** The running worker was cancelled: tells the backup and restore loops to stop. */
    fun handleCancellation() {
        cancelled = true
        BackupRestorer.cancelled = true
    }

    /**
     * Does nothing unless the given id is the current operation and it is not running; a running
     * operation is never cleared.
     */
    fun clearOperation(context: Context, id: String) {
        if ((stateLiveData.value as LocalBackupState?)?.id != id) return
        if ((stateLiveData.value as LocalBackupState?)?.isRunning == true) return
        // Only the operation record is removed; the saved generated-file path stays.
        context.getSharedPreferences("local_backup_operation", Context.MODE_PRIVATE)
            .edit()
            .remove("record")
            .apply()
        stateLiveData.value = null
    }

    fun getGeneratedFile(context: Context): File? {
        val path = context.getSharedPreferences("local_backup_operation", Context.MODE_PRIVATE)
            .getString("generated", null)
        // Returns null both when no path was saved and when the path no longer names a regular
        // file.
        return path?.let { File(it) }?.takeIf { it.isFile }
    }

    fun restoreOperation(context: Context) {
        if (restored) return
        // The flag is set before reading, so an unreadable record is not retried in this process.
        restored = true

        val json = context.getSharedPreferences("local_backup_operation", Context.MODE_PRIVATE)
            .getString("record", null) ?: return
        try {
            val jsonObject = JSONObject(json)
            val state = LocalBackupState(
                id = jsonObject.getString("id"),
                kind = LocalBackupKind.valueOf(jsonObject.getString("kind")),
                status = LocalBackupStatus.valueOf(jsonObject.getString("status")),
                input = jsonObject.optString("input").takeIf { it.isNotEmpty() },
                destination = jsonObject.optString("destination").takeIf { it.isNotEmpty() },
                filePath = jsonObject.optString("filePath").takeIf { it.isNotEmpty() },
                errorCode = jsonObject.optInt("errorCode"),
            )
            // A record saved as RUNNING is republished as INTERRUPTED and written back, because no
            // worker observer from the earlier process remains.
            persistState(
                context = context,
                state = if (state.isRunning) state.copy(status = LocalBackupStatus.INTERRUPTED) else state,
                persist = true
            )
        } catch (e: Exception) {
            Log.e(
                "LocalBackup",
                Thread.currentThread().name + ":Cannot read operation record localizedMessage:" + e.localizedMessage
            )
        }
    }

    fun persistState(context: Context, state: LocalBackupState, persist: Boolean) {
        if (persist) {
            // progress and storageFailure are not written, so a reloaded state gets their
            // defaults, 0f and null.
            val record = JSONObject()
                .put("id", state.id)
                .put("kind", state.kind.name)
                .put("status", state.status.name)
                .put("input", state.input ?: "")
                .put("destination", state.destination ?: "")
                .put("filePath", state.filePath ?: "")
                .put("errorCode", state.errorCode)
                .toString()
            // commit writes synchronously and returns false on failure; a failure is only logged,
            // and the state is still published below.
            if (!context.getSharedPreferences("local_backup_operation", Context.MODE_PRIVATE)
                    .edit()
                    .putString("record", record)
                    .commit()
            ) {
                Log.w(
                    "LocalBackup",
                    Thread.currentThread().name + ":Could not persist operation result"
                )
            }
        }
        stateLiveData.value = state
    }

    /**
     * Written synchronously with its result ignored; getGeneratedFile and StaleBackupCleaner read
     * this path back.
     */
    fun saveGeneratedFile(context: Context, file: File) {
        context.getSharedPreferences("local_backup_operation", Context.MODE_PRIVATE)
            .edit()
            .putString("generated", file.path)
            .commit()
    }

    fun start(
        context: Context,
        kind: LocalBackupKind,
        input: String? = null,
        destination: Uri? = null
    ): Boolean {
        // A record left by an earlier process is loaded first, so a stale RUNNING record becomes
        // INTERRUPTED and does not block this start.
        restoreOperation(context)
        if (stopping) return false
        val current = stateLiveData.value as LocalBackupState?
        if (current?.isRunning == true) return false
        // The flag is cleared so the previous run's cancellation does not stop the new worker.
        cancelled = false

        val state = LocalBackupState(
            id = Helpers.randomUuid("toString(...)"),
            kind = kind,
            input = input,
            destination = destination?.toString()
        )
        // The RUNNING state is published before the work is enqueued, so the observer and worker
        // find a current state with this id.
        persistState(
            context = context,
            state = state,
            persist = true
        )

        try {
            val applicationContext = context.applicationContext
            val workStarter = WorkManager.getInstance(applicationContext)
            // If the id does not parse as a UUID, the catch below marks the run FAILED.
            val uuid = UUID.fromString(state.id)
            // Pass the operation id to the worker as input data.
            val pair = "local_backup_id" to state.id
            val buildWorkRequest = OneTimeWorkRequest.Builder(LocalBackupWorker::class.java)
                .setId(uuid)
                .setInputData(workDataOf(pair))
                .build()
            applicationContext.getSystemService(NotificationManager::class.java)
                .cancel(10003)
            val observeWork = workStarter
                .getWorkInfoByIdLiveData(buildWorkRequest.id)
            val observer = BackupWorkObserver(
                viewModelObserver = observeWork,
                context = applicationContext,
                state = state
            )
            // The observer is attached before enqueueing, so a quick finish is not missed;
            // observeForever requires the main thread.
            observeWork.observeForever(observer)
            // REPLACE cancels any existing work under the same unique name before this request
            // takes its place.
            val operation = workStarter.enqueueUniqueWork(
                "local_backup",
                ExistingWorkPolicy.REPLACE,
                buildWorkRequest
            )
            val result = operation.result
            // The listener runs on the main executor, which keeps the persistState call inside it
            // on the main thread.
            result.addListener({
                try {
                    result.get()
                } catch (e: Exception) {
                    // The work could not be enqueued: stop watching it, and mark the run as failed
                    // if it is still the current one and no stop is under way.
                    observeWork.removeObserver(observer)
                    Log.e("LocalBackup", Thread.currentThread().name + ":Cannot enqueue backup worker localizedMessage:" + e.localizedMessage)
                    val currentRun = stateLiveData.value as LocalBackupState?
                    if (!stopping && currentRun != null && currentRun.id == state.id && currentRun.isRunning) {
                        persistState(applicationContext, currentRun.copy(status = LocalBackupStatus.FAILED), true)
                    }
                }
            }, applicationContext.mainExecutor)
            // True only means that enqueueing was requested; an enqueue failure is reported later
            // through the listener.
            return true
        } catch (e: Exception) {
            Log.e(
                "LocalBackup",
                Thread.currentThread().name + ":Cannot start backup worker localizedMessage:" + e.localizedMessage
            )
            // The RUNNING record written above is overwritten with FAILED.
            persistState(
                context = context,
                state = state.copy(status = LocalBackupStatus.FAILED),
                persist = true
            )
            return false
        }
    }
}
