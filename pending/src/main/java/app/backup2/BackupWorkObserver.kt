package app.backup2

import android.content.Context
import androidx.lifecycle.Observer
import androidx.work.B_2
import app.ad.ViewModelObserver
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupStatus

/**
 * Watches the work item for one operation. A finish belonging to a replaced or older operation is
 * ignored, because it only acts when the current state's id matches its own.
 */
class BackupWorkObserver(
    private val viewModelObserver: ViewModelObserver,
    private val state: LocalBackupState,
    private val context: Context,
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        val workInfo = value as B_2?
        if (workInfo == null) return
        val work = workInfo.b
        if (work == null) return
        if (work.isFinished) {
            // Detach on the first finished update, so the interruption check runs at most once per
            // work item.
            viewModelObserver.removeObserver(this)
            val current = LocalBackupManager.stateLiveData.d() as LocalBackupState?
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
