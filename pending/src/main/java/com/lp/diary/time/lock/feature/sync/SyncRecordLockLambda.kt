/*
 * Runs BodyUpdateAction inside a database transaction for one diary and passes it a holder that
 * the action may fill with a LockHandle. After the transaction succeeds, the handle's onSuccess
 * callback runs and the transaction's Boolean result is returned.
 */
package com.lp.diary.time.lock.feature.sync

import actions.UnaryAction2
import app.diary.content.BodyUpdateAction
import app.diary.content.DiarySyncRepository
import app.diary.content.LockHandle
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import kotlin.jvm.internal.Ref
import providers.DirectoryProvider

/** Applies the synced body of a record in a transaction and settles the resulting lock handle. */
internal class SyncRecordLockLambda(
    private val repository: DiarySyncRepository,
    private val diaryId: String,
    private val record: DiarySyncRecord,
) {
    suspend fun invoke(): Boolean {
        val bodyUpdatedAt = record.bodyUpdatedAt
        val diaryAction = UnaryAction2(diaryId, 2)
        val directoryProvider = DirectoryProvider(15)
        val lockHandle = Ref.ObjectRef<LockHandle?>()
        val updated = try {
            repository.database.callInTransaction(
                BodyUpdateAction(repository, diaryId, bodyUpdatedAt, diaryAction, lockHandle, directoryProvider),
            )
        } catch (e: Throwable) {
            // On failure the handle's onFailure runs. If that throws too, its error is attached as
            // suppressed and the original error is rethrown.
            try {
                lockHandle.element?.onFailure?.invoke()
            } catch (e1: Throwable) {
                e.addSuppressed(e1)
            }
            throw e
        }
        lockHandle.element?.onSuccess?.invoke()
        return updated
    }
}
