/*
 * Runs one local backup or save request as a foreground work job. It reloads the stored state and
 * checks that it is running and matches the worker's input id. It then performs the operation,
 * holding the diary sync mutex except for SAVE. Its finally block records the final status, shows
 * a notification and persists the state. Around the run it sets and reads the shared
 * LocalBackupManager stopping and cancelled flags.
 */
package app.backup2

import android.content.pm.ServiceInfo
import android.util.Log
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import app.diary.content.DiarySyncRepository
import app.notifications.LocalBackupNotification
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupKind
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupStatus
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.CancellationException

internal suspend fun backupWorkCoroutine(worker: LocalBackupWorker): ListenableWorker.Result {
    val ctx = worker.applicationContext

    // Bring the in-memory state up to date before deciding which request this run belongs to.
    LocalBackupManager.restoreOperation(ctx)

    val requestedState = LocalBackupManager.stateLiveData.value

    // Only run when the current state is the running operation this worker was scheduled for.
    if (requestedState == null ||
        requestedState.id != worker.inputData.getString("local_backup_id") ||
        !requestedState.isRunning
    ) {
        // A missing or mismatched state fails here and leaves the persisted state unchanged.
        return ListenableWorker.Result.Failure()
    }

    // A retried run means the previous attempt was interrupted; report it instead of resuming.
    if (worker.runAttemptCount > 0) {
        LocalBackupManager.persistState(
            ctx,
            requestedState.copy(status = LocalBackupStatus.INTERRUPTED),
            persist = true
        )
        return ListenableWorker.Result.Failure()
    }

    worker.request = requestedState
    // The stopping flag stays set until the finally block resets it, just before the final state
    // is shown and persisted.
    LocalBackupManager.stopping = true
    // These flags drive the finally block: heldLock decides the unlock, interrupted and succeeded
    // pick the status, and file is saved and recorded as filePath.
    var heldLock = false
    var interrupted = false
    var succeeded = false
    var file: File? = null
    try {
        worker.setForeground(
            ForegroundInfo(
                10002,
                LocalBackupNotification.build(ctx, requestedState),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        )
        if (requestedState.kind != LocalBackupKind.SAVE) {
            // Backups that read the database are serialized with the other flows using the same lock.
            DiarySyncRepository.mutex.lock()
            // The flag is set only after lock() returns, so a failure in setForeground never
            // unlocks a mutex this run did not take.
            heldLock = true
        }
        withContext(Dispatchers.IO) {
            worker.persistRunningState(requestedState)
        }
        // A cancel or stop that arrives during setup skips the work with succeeded still false, so
        // the final status becomes CANCELLED or INTERRUPTED.
        if (!LocalBackupManager.cancelled && !worker.isStopped) {
            val result =
                if (requestedState.kind == LocalBackupKind.SAVE) {
                    worker.saveBackup(requestedState)
                } else {
                    worker.launchBackupJob(requestedState)
                    // Non-save runs start a separate job and suspend on backupResult, whose pair
                    // gives the success flag and the generated file.
                    worker.backupResult.await()
                }
            succeeded = result.first
            file = result.second
        }
    } catch (err: CancellationException) {
        interrupted = true
        LocalBackupManager.handleCancellation()
        // The wait runs under NonCancellable because this coroutine is already cancelled and would
        // otherwise not suspend; the exception is then rethrown to the caller.
        withContext(NonCancellable) {
            worker.awaitCancelled()
        }
        throw err
    } catch (err: Exception) {
        // Other exceptions are logged and swallowed, so succeeded stays false and the finally
        // block picks a non-success status.
        Log.e(
            "LocalBackup",
            "${Thread.currentThread().name}:Backup worker failed localizedMessage:${err.localizedMessage}"
        )
    } finally {
        if (heldLock) {
            DiarySyncRepository.mutex.unlock()
        }
        worker.finished = true
        file?.let {
            LocalBackupManager.saveGeneratedFile(ctx, it)
        }
        // A stopped or cancelled worker is reported as interrupted; otherwise the outcome decides.
        val finalStatus =
            if (!interrupted && !worker.isStopped) {
                if (succeeded) {
                    LocalBackupStatus.SUCCESS
                } else if (LocalBackupManager.cancelled) {
                    LocalBackupStatus.CANCELLED
                } else {
                    LocalBackupStatus.FAILED
                }
            } else {
                LocalBackupStatus.INTERRUPTED
            }
        // The request updated during the run is preferred. Progress is 1 on success; otherwise the
        // last value is kept, so a run failing at 0.4 stores 0.4. A non-zero progressCode takes
        // precedence over worker.state.
        val finalState = (worker.request ?: requestedState).copy(
            status = finalStatus,
            progress = if (succeeded) {
                1f
            } else {
                worker.request?.progress ?: 0f
            },
            filePath = file?.path,
            errorCode = if (worker.progressCode != 0) worker.progressCode else worker.state,
            storageFailure = worker.storageDetails
        )
        LocalBackupManager.stopping = false
        // Id 10003 differs from the foreground id 10002, so the result notification is separate
        // from the ongoing one.
        worker.showNotification(10003, finalState)
        LocalBackupManager.persistState(ctx, finalState, persist = true)
    }
    // A rethrown cancellation never reaches this point; only a finished run returns a result.
    return if (succeeded) {
        ListenableWorker.Result.Success()
    } else {
        ListenableWorker.Result.Failure()
    }
}
