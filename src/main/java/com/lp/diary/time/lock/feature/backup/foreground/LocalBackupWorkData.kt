package com.lp.diary.time.lock.feature.backup.foreground

import androidx.work.Data
import androidx.work.workDataOf
import app.backup2.LocalBackupManager
import app.backup2.LocalBackupState
import app.common.util.AppContextProvider

/**
 * The operation a worker was enqueued for: LocalBackupManager.start passes its id as
 * "local_backup_id". Throws IllegalStateException when it is no longer the current operation.
 */
fun Data.localBackupState(): LocalBackupState {
    val id = getString("local_backup_id") ?: throw IllegalStateException("No local backup id")
    LocalBackupManager.restoreOperation(AppContextProvider.context)
    val state = LocalBackupManager.stateLiveData.value as LocalBackupState?
    if (state == null || state.id != id) throw IllegalStateException("Local backup $id is not current")
    return state
}

/** The worker's progress data: the operation id, its status and progress (0..1). */
fun LocalBackupState.toLocalBackupWorkProgressData(): Data =
    workDataOf("local_backup_id" to id, "status" to status.name, "progress" to progress)
