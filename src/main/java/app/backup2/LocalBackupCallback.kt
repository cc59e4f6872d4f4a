/*
 * A function object that a backup worker calls with the results of its steps. The branch chosen at
 * construction decides how the value is read: 0 stores it as the worker's storage failure, and any
 * other branch treats it as the exported file, which may be null.
 */
package app.backup2

import com.lp.diary.time.lock.feature.backup.BackupStorageFailure
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupWorker
import java.io.File

class LocalBackupCallback(
    private val worker: LocalBackupWorker,
    private val branch: Int
) :
    (Any?) -> Any {
    override fun invoke(value: Any?): Any {
        when (branch) {
            0 -> worker.storageDetails = value as BackupStorageFailure
            else -> {
                // The pair's first value is true exactly when a file arrived, for example null
                // gives (false, null).
                val file = value as File?
                worker.backupResult.complete(Pair(first = file != null, second = file))
                // ends the worker's wait: no file means the export failed
                if (file == null) worker.state = -1
                worker.finished = true
            }
        }
        return Unit
    }
}
