/*
 * Watches the WorkManager info for one backup request and reacts only once that work reaches a
 * finished state. At that point it detaches itself from the LiveData. If the shared
 * LocalBackupManager state still shows this same operation as running and no stop is under way, it
 * persists that state as INTERRUPTED.
 */
package app.backup2

import android.content.Context
import androidx.lifecycle.Observer
import androidx.lifecycle.LiveData
import androidx.work.WorkInfo
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupStatus

class BackupWorkObserver(
    private val viewModelObserver: LiveData<WorkInfo?>,
    private val state: LocalBackupState,
    private val context: Context,
) : Observer<WorkInfo?> {

    override fun onChanged(value: WorkInfo?) {
        val workInfo = value
        if (workInfo == null) return
        val work = workInfo.state
        if (work.isFinished) {
            // The observer is detached before the state is touched, so later emissions for the
            // same finished work cannot run this block again.
            viewModelObserver.removeObserver(this)
            val current = LocalBackupManager.stateLiveData.value as LocalBackupState?
            // The work ended while this operation was still marked as running.
            if (!LocalBackupManager.stopping && current != null && current.id == state.id && current.isRunning) {
                LocalBackupManager.persistState(
                    context = context,
                    state = current.copy(status = LocalBackupStatus.INTERRUPTED),
                    persist = true
                )
            }
        }
    }

}
