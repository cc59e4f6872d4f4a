/*
 * Saves a draft and its location change in one database transaction built by SaveDraftTransaction,
 * then runs the hooks that the transaction leaves in hooksRef. onSuccess runs after a normal
 * return and onFailure runs when the transaction throws. The job returns the EditorCommit the
 * transaction produced.
 */
package app.diary.sync

import app.actions.DraftStepAction
import app.diary.content.CachedFile
import app.diary.content.DiarySyncRepository
import app.diary.content.EditorCommit
import app.draft.SaveDraftTransaction
import com.lp.diary.time.lock.data.draft.DraftBean
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.location.LocationDraftChange
import kotlin.jvm.internal.Ref

/** 草稿位置更新 Job。
 */
class DraftLocationJob(
    /** 原始日记实体。 */
    private val diary: Diary,
    /** 保存时附带的草稿元数据。 */
    private val draft: DraftBean,
    /** 本次草稿调整的位置描述。 */
    private val locationChange: LocationDraftChange
) : suspend () -> EditorCommit {

    /** 在事务中保存草稿，并按结果执行提交或回滚回调。
     */
    override suspend fun invoke(): EditorCommit {
        val repository = DiarySyncRepository.getInstance()
        val step = DraftStepAction(4)
        // The transaction is given this holder; if it is still null afterwards, neither hook runs.
        val hooksRef = Ref.ObjectRef<CachedFile>()
        val result: EditorCommit?
        try {
            result = repository.database.runInTransaction(
                SaveDraftTransaction(repository, diary, draft, locationChange, hooksRef, step)
            ) as EditorCommit?
        } catch (e: Throwable) {
            try {
                hooksRef.element?.let { it.onFailure.invoke() }
            } catch (e1: Throwable) {
                // A failing onFailure hook is attached as suppressed, and the transaction's own
                // error is still the one rethrown.
                e.addSuppressed(e1)
            }
            throw e
        }
        hooksRef.element?.let { it.onSuccess.invoke() }
        // A null result from the transaction throws NullPointerException here, after onSuccess has
        // already run.
        return result!!
    }
}
