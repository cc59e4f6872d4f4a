package app.diary.tasks

import app.bridge2.DiaryDao
import app.diary.content.DiarySyncRepository
import app.diary.content.DiarySyncUtils
import com.lp.diary.time.lock.data.cloud.DiarySyncMetadata
import app.teltador.StringTask
import app.task.DispatchTask
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.lp.diary.time.lock.data.draft.Drafter
import com.lp.diary.time.lock.database.table.Diary
import java.util.ArrayList
import java.util.concurrent.Callable

/**
 * kind picks a branch, and every kind other than 0 to 2 and 7 falls to the draft save. The types of
 * owner, arg and extra must match that branch or call throws ClassCastException.
 */
class DiaryTaskCallable
    (val kind: Int, val owner: Any?, val arg: Any?, val extra: Any?) : Callable<Any?> {
    override fun call(): Any? {
        when (kind) {
            0 -> {
                val taskExecutor = owner as java.util.concurrent.ExecutorService
                // No caller builds kind 0; extra (the caller's tag) is not needed to run it.
                val callable = arg as Callable<*>
                // This returns the Future from submit, not the callable's result.
                return taskExecutor.submit(callable)
            }
            1 -> {
                val repository = owner as DiarySyncRepository
                val request = arg as DiarySyncRecord
                // The transaction finishes before loadRecord runs, so the lookup happens only
                // after the DispatchTask work is done.
                val lock = DispatchTask(repository, 17, request)
                repository.database.runInTransaction(lock)
                val existing = repository.metadataOf(request.id)
                val active = existing ?: request

                // Status 3: the stored record still needs follow-up work
                if (active.metadata.status == 3) {
                    // extra is cast only when the status is 3, so for any other status it is never
                    // read.
                    val onDiskDeletion = extra as StringTask
                    onDiskDeletion.invoke()
                }

                // The stored fields are kept, but bodyUpdatedAt always comes from the request.
                // With no stored record, this is a copy of the request itself.
                return active.copy(
                    bodyUpdatedAt = request.bodyUpdatedAt,
                )
            }
            2 -> {
                // WorkManager's start of a work spec: its tags, then the spec itself.
                val database = owner as androidx.work.impl.WorkDatabase
                val resultArg = arg as ArrayList<Any?>
                val keyArg   = extra as String
                val progressPayload = database.workTagDao().getTagsForWorkSpecId(keyArg)
                // resultArg is filled as a side effect before j(keyArg) is returned, so the caller
                // gets results through both.
                resultArg.addAll(progressPayload)
                return database.workSpecDao().getWorkSpec(keyArg)
            }
            7 -> {
                // DiarySyncRepository.runOnDiary: the action maps the preferred row's metadata and
                // the current time to new metadata, which is stored as a metadata-only change.
                val repository = owner as DiarySyncRepository
                val diary = repository.preferredDiary(arg as String) ?: return null
                val now = System.currentTimeMillis()
                val action = extra as Function2<Any?, Any?, Any?>
                val metadata = action(DiarySyncUtils.toSyncMetadata(diary), now) as DiarySyncMetadata
                val updated = repository.mergeMetadata(diary, metadata)
                    .copy(lastUpdateTime = diary.lastUpdateTime, metaUpdateTime = now)
                repository.database.diaryDao().update(updated)
                return updated
            }
            else -> {
                val source = owner as DiaryDao
                val note = arg as Diary
                val key = extra as String
                return Drafter.saveDraftAndFetch(source, note, key)
            }
        }
    }
}
