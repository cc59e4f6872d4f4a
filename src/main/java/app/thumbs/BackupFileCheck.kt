/*
 * A callback with two modes chosen by kind. Kind 0 is a predicate that matches a File by name
 * against the held file. Any other kind checks that a reported free-space value covers the file's
 * size plus a reserve; it throws InsufficientBackupStorage when space is short and returns Unit
 * otherwise.
 */
package app.thumbs

import kotlin.Unit
import com.lp.diary.time.lock.feature.backup.BackupStorageFailure
import com.lp.diary.time.lock.feature.backup.InsufficientBackupStorage
import java.io.File

class BackupFileCheck(
    @JvmField val file: File,
    @JvmField val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?) = when (kind) {
        0 -> {
            val candidate = value as File
            candidate.name == file.name
        }

        else -> {
            val available = value as Long?
            val fileBytes = file.length()
            // The reserve is 64 MiB or a tenth of the file, whichever is larger; e.g. a 1 GiB file
            // needs 1 GiB plus 102.4 MiB (the tenth wins over 64 MiB).
            val reserveBytes = maxOf(64L * 1024L * 1024L, fileBytes / 10L)
            // Adds the reserve to the file size, capped at Long.MAX_VALUE.
            val addend = if (reserveBytes < 0L) 0L else reserveBytes
            val requiredBytes = if (fileBytes <= Long.MAX_VALUE - addend) fileBytes + addend else Long.MAX_VALUE
            // A null free-space value skips the check entirely.
            if (available != null && available < requiredBytes) {
                throw InsufficientBackupStorage(
                    BackupStorageFailure(
                        file.length(),
                        requiredBytes,
                        available,
                    ),
                )
            }
            Unit
        }
    }
}
