/*
 * An immutable snapshot of one operation, replaced through copy on each change. status defaults to
 * RUNNING, so a newly built state counts as running. isImport is true only for the two import
 * kinds.
 */
package app.backup2

import com.lp.diary.time.lock.feature.backup.BackupStorageFailure
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupKind
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupStatus

data class LocalBackupState(
    val id: String,
    val kind: LocalBackupKind,
    val status: LocalBackupStatus = LocalBackupStatus.RUNNING,
    val progress: Float = 0f,
    val input: String? = null,
    val destination: String? = null,
    val filePath: String? = null,
    val errorCode: Int = 0,
    val storageFailure: BackupStorageFailure? = null,
) {
    val isRunning: Boolean
        get() = status == LocalBackupStatus.RUNNING

    val isImport: Boolean
        get() = kind == LocalBackupKind.IMPORT_FILE ||
                kind == LocalBackupKind.IMPORT_DIRECTORY

}
