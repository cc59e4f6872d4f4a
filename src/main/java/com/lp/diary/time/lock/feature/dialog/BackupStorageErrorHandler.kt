/*
 * Handles a failed backup by optionally showing a storage-details dialog on the host activity and
 * recording in a shared boolean reference that it was shown. When notify is set, the details come
 * from an InsufficientBackupStorage exception or, for other errors Closeables treats as storage
 * errors, from the captured byte counts.
 */
package com.lp.diary.time.lock.feature.dialog

import com.lp.diary.time.lock.feature.backup.BackupStorageFailure
import com.lp.diary.time.lock.feature.backup.InsufficientBackupStorage
import app.callbacks2.Closeables
import app.launch.BaseActivity
import kotlin.jvm.internal.Ref
import kotlin.Unit

class BackupStorageErrorHandler(
    val notify: Boolean,
    val requiredBytes: Long,
    val availableBytes: Long,
    val shownFlag: Ref.BooleanRef,
    val dialogHost: BaseActivity,
) : Function1<Any?, Any?> {

    override fun invoke(p0: Any?): Any? {
        val error = p0 as Exception
        if (notify) {
            // Prefer the details carried by the exception; otherwise build them for generic storage errors
            val details = ((error as? InsufficientBackupStorage)?.details) ?: if (Closeables.isStorageError(error)) BackupStorageFailure(requiredBytes, availableBytes, 0L) else null
            if (details != null) {
                // Set only when details exist, and before the dialog opens.
                shownFlag.element = true
                AppDialogs.showBackupDetails(dialogHost, details)
            }
        }
        return Unit
    }
}
