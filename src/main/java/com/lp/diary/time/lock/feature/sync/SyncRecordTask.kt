/*
 * Updates the sync record for one diary uuid inside a database transaction while holding that
 * uuid's lock.
 */
package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.feature.review.DiaryCommentLocks

import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.lp.diary.time.lock.feature.review.DiaryCommentStore
import app.diary.content.DiarySyncRepository
import app.teltador.StringTask
import app.diary.tasks.DiaryTaskCallable
import kotlin.jvm.internal.Ref

/**
 * 按 uuid 在事务中更新日记同步记录
 */
class SyncRecordTask(
    private val uuid: String,
    private val repository: DiarySyncRepository,
    private val recordRef: Ref.ObjectRef<DiarySyncRecord>
) {
    suspend fun run(): Any? {
        return DiaryCommentLocks.withLock(uuid) {
            val record = recordRef.element
            val callable = DiaryTaskCallable(1, repository, record, StringTask(uuid, 1))
            // The transaction result is cast to DiarySyncRecord and returned; a result of any
            // other type throws ClassCastException.
            repository.database.runInTransaction(callable) as DiarySyncRecord
        }
    }
}
