/*
 * Runs one deferred action chosen by an integer kind, with two untyped operands whose types depend
 * on that kind. Kinds 16 and 17 reconcile local diary rows with remote sync records through the
 * sync repository and write them back with the diary DAO. Kind 22 replaces the notebook table with
 * an archive's notebooks, 23 resets a status-1 notebook to status 0 and announces the change, 21
 * sizes a color picker's items to its RecyclerView, and 18 passes an exception to a callback. A
 * kind with no branch of its own hands the payload Runnable to the target Executor. The private
 * extensions at the end give the repository and archive members the names the tasks use.
 */
package app.task

import android.graphics.SurfaceTexture
import android.util.Log
import android.view.Surface
import androidx.camera.video.VideoOutput
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.EventMetadata
import app.bridge2.DiaryDaoImpl
import androidx.room.SharedSQLiteStatement as NotebookStatement
import java.util.concurrent.Executor
import app.common.util.ColorResolver
import app.diary.content.DiarySyncRepository
import app.diary.importer.CommonUtils as NotebookMapper
import app.mood2.ColorAdapter
import app.notebook.NotebookArchive
import app.notebook.NotebookRecord
import app.notebook.NotebookRepository
import cloud.alvania.PathErrorCallback
import app.theme.ThemeManager
import app.callbacks2.Closeables
import app.util.Helpers
import app.util.TaskRunnable
import app.wrapper.TaggedWrapper
import com.google.android.gms.internal.measurement.w1_2
import com.lp.common.uimodule.progress.WaitProgressDialogLauncher
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.lp.diary.time.lock.database.AppDatabase_Impl
import com.lp.diary.time.lock.feature.panel.sound.SoundRecordView
import com.lp.diary.time.lock.feature.sync.DiarySyncBuckets
import com.lp.diary.time.lock.feature.sync.SyncDispatcher
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

/**
 * Runnable that performs one of several deferred actions; [kind] selects the action,
 * [target] and [payload] are its two operands.
 */
class DispatchTask(
    val target: Any?,
    val kind: Int,
    val payload: Any?,
) : Runnable {

    /**
     * Each branch casts target and payload to the types its kind expects, so a task built with the
     * wrong pair fails with ClassCastException only when it runs, not when it is created.
     */
    override fun run() {
        when (kind) {
            // Kinds 0 to 15, 19, 20 and 24 to 28 only throw IllegalStateException through error(),
            // with the kind in the message.
            0 -> error("tag 0: library copy, see DispatchTaskLibraryCopies.kt")

            1 -> error("tag 1: library copy, see DispatchTaskLibraryCopies.kt")

            2 -> error("tag 2: library copy, see DispatchTaskLibraryCopies.kt")

            3 -> error("tag 3: library copy, see DispatchTaskLibraryCopies.kt")

            4 -> error("tag 4: library copy, see DispatchTaskLibraryCopies.kt")

            5 -> error("tag 5: library copy, see DispatchTaskLibraryCopies.kt")

            6 -> error("tag 6: library copy, see DispatchTaskLibraryCopies.kt")

            7 -> error("tag 7: library copy, see DispatchTaskLibraryCopies.kt")

            8 -> error("tag 8: library copy, see DispatchTaskLibraryCopies.kt")

            9 -> error("tag 9: library copy, see DispatchTaskLibraryCopies.kt")

            10 -> error("tag 10: library copy, see DispatchTaskLibraryCopies.kt")

            11 -> error("tag 11: library copy, see DispatchTaskLibraryCopies.kt")

            12 -> error("tag 12: library copy, see DispatchTaskLibraryCopies.kt")

            13 -> error("tag 13: library copy, see DispatchTaskLibraryCopies.kt")

            14 -> error("tag 14: library copy, see DispatchTaskLibraryCopies.kt")

            15 -> error("tag 15: library copy, see DispatchTaskLibraryCopies.kt")

            16 -> {
                // Target is the list of remote records and payload the repository; with an empty
                // list nothing is cast or written, and a record with no local diary is skipped.
                for (remote in target as List<DiarySyncRecord>) {
                    val repository = payload as DiarySyncRepository
                    val localDiary = repository.findDiary(remote.id) ?: continue
                    // Hydrated remote metadata is used whole; otherwise the local diary's metadata
                    // is kept and only the six fields the remote carries are overwritten, so other
                    // local fields survive.
                    val metadata = if (remote.metadata.isHydrated()) {
                        remote.metadata
                    } else {
                        DiarySyncRepository.metadataOf(localDiary).copy(
                            updatedAt = remote.metadata.updatedAt,
                            status = remote.metadata.status,
                            diaryTime = remote.metadata.diaryTime,
                            pinTime = remote.metadata.pinTime,
                            favoriteTime = remote.metadata.favoriteTime,
                            commentsRef = remote.metadata.commentsRef,
                        )
                    }
                    val diaryDao = repository.database.diaryDao()
                    val commentsRef = metadata.commentsRef
                    // Legacy comment references are not carried over.
                    val updated = repository.applyMetadata(
                        localDiary,
                        metadata.copy(
                            commentsRef = if (commentsRef != null && !commentsRef.startsWith("legacy:", false)) {
                                commentsRef
                            } else {
                                null
                            }
                        )
                    ).copy(lastUpdateTime = remote.bodyUpdatedAt)
                    (diaryDao as DiaryDaoImpl).update(updated)
                }
            }

            // Acts only when a local diary exists and the remote metadata is hydrated; in every
            // other case the task does nothing.
            17 -> {
                val remote = payload as DiarySyncRecord
                val id = remote.id
                val source = target as DiarySyncRepository
                val localDiary = source.findDiary(id)
                if (localDiary != null && remote.metadata.isHydrated()) {
                    val uuid = localDiary.uuid
                    val updateTime = localDiary.lastUpdateTime
                    val metadata = DiarySyncRepository.metadataOf(localDiary)
                    // The local row is put in the same record shape as the remote one so that
                    // DiarySyncBuckets.merge can compare the two sides.
                    val localRecord = DiarySyncRecord(uuid, updateTime, metadata)
                    val record = DiarySyncBuckets.merge(localRecord, remote)
                    val diaryDao = source.database.diaryDao()
                    // Unlike kind 16, the local update time is put back after the merge, so only
                    // the metadata fields of the row change.
                    val updated = source.applyMetadata(localDiary, record.metadata)
                        .copy(lastUpdateTime = localDiary.lastUpdateTime)
                    (diaryDao as DiaryDaoImpl).update(updated)
                }
            }

            // Passes the payload exception to the callback and does nothing else.
            18 -> {
                (target as PathErrorCallback)
                    .accept(payload as Exception)
            }

            19 -> error("tag 19: library copy, see DispatchTaskLibraryCopies.kt")

            20 -> error("tag 20: library copy, see DispatchTaskLibraryCopies.kt")

            21 -> {
                val recyclerView = target as RecyclerView
                // A width of 0 means the view has not been laid out, so the sizes are left as they
                // are until a later run.
                if (recyclerView.width > 0) {
                    // Usable width excludes both paddings, e.g. 1080 wide with 24 and 24 padding
                    // gives 1032.
                    val viewWidth = (recyclerView.width - recyclerView.paddingStart) - recyclerView.paddingEnd
                    val baseSizeDp = 40f
                    // 40dp in pixels, truncated: density 2.5 gives 100.
                    val minWidth = (recyclerView.context.resources.displayMetrics.density * baseSizeDp).toInt()
                    val colorAdapter = payload as ColorAdapter
                    colorAdapter.itemSizeLimit = minWidth
                    val scaleFactor = Helpers.solveForFactor(
                        colorAdapter.colors.size.toFloat(),
                        minWidth.toFloat(),
                        viewWidth.toFloat(),
                        11f
                    ).toInt()
                    // Computed the same way as minWidth, so the item size is capped at 40dp: with
                    // density 2.5 a factor of 120 becomes 100, while 90 stays 90.
                    val maxWidth = (baseSizeDp * recyclerView.context.resources.displayMetrics.density).toInt()
                    colorAdapter.itemSize = if (scaleFactor > maxWidth) maxWidth else scaleFactor
                    // Every bound item is rebound so the new size takes effect.
                    colorAdapter.notifyDataSetChanged()
                }
            }

            22 -> {
                val archive = target as NotebookArchive
                // Validation runs before anything is deleted, so an archive that cannot be written
                // throws while the table is still intact.
                archive.validate()
                val database = (payload as NotebookRepository).database
                val notebookDao = database.dataHolder()
                val roomDatabase = notebookDao.database as AppDatabase_Impl
                // Room rejects this call on the main thread, so the task has to run on a
                // background executor.
                roomDatabase.assertNotMainThread()
                val statement = notebookDao.clearStatement as NotebookStatement
                // The compiled statement is released in the outer finally, so it goes back to the
                // statement even when the delete or the transaction fails.
                val compiled = statement.acquire()
                try {
                    roomDatabase.beginTransaction()
                    try {
                        compiled.execute()
                        roomDatabase.setTransactionSuccessful()
                    } finally {
                        roomDatabase.endTransaction()
                    }
                } finally {
                    statement.release(compiled)
                }
                val insertDao = database.dataHolder()
                // Clearing and inserting are two separate transactions; if conversion or the
                // insert fails, the table stays cleared, and an empty archive leaves it empty.
                val entities = (archive.notebooks as Iterable<NotebookRecord>).map { NotebookMapper.convertRecord(it) }
                val insertDatabase = insertDao.database as AppDatabase_Impl
                insertDatabase.assertNotMainThread()
                insertDatabase.beginTransaction()
                try {
                    (insertDao.insertAdapter as androidx.work.impl.model.DaoInsertionAdapter).insert(entities)
                    insertDatabase.setTransactionSuccessful()
                } finally {
                    insertDatabase.endTransaction()
                }
            }

            23 -> {
                val source = target as NotebookRepository
                val diaryRepository = source.database.dataHolder()
                val diaryId = payload as String
                // A missing notebook throws IllegalArgumentException before anything is written or
                // announced.
                val diaryEntity = diaryRepository.getNoteBook(diaryId)
                    ?: throw IllegalArgumentException("Required value was null.")
                if (diaryEntity.status == 1) {
                    val publishedAt = diaryEntity.lastUpdateTime
                    // The bound is exclusive and a negative time is rejected with
                    // "invalid-notebook-timestamp".
                    if (publishedAt in 0L..<253402300799998L) {
                        // The new time is always later than the old one even if the clock is
                        // behind: old 5000 with now 4000 gives 5001.
                        diaryRepository.updateNoteBook(
                            diaryEntity.copy(
                                status = 0,
                                lastUpdateTime = maxOf(System.currentTimeMillis(), publishedAt + 1),
                            )
                        )
                    } else throw IllegalArgumentException("invalid-notebook-timestamp")
                }
                // Listeners are told about the id whether or not the status changed, as long as
                // the row existed.
                source.notifyChanged(listOf(diaryId), true)
            }

            24 -> error("tag 24: library copy, see DispatchTaskLibraryCopies.kt")

            25 -> error("tag 25: library copy, see DispatchTaskLibraryCopies.kt")

            26 -> error("tag 26: library copy, see DispatchTaskLibraryCopies.kt")

            27 -> error("tag 27: library copy, see DispatchTaskLibraryCopies.kt")

            28 -> error("tag 28: library copy, see DispatchTaskLibraryCopies.kt")

            else -> {
                (target as Executor)
                    .execute(payload as Runnable)
            }
        }
    }
}

// The sync repository's members as tasks 16 and 17 name them: the preferred local row of a uuid,
// the metadata of a local row, and a row with remote metadata merged in.
private fun DiarySyncRepository.findDiary(uuid: String): com.lp.diary.time.lock.database.table.Diary? =
    preferredDiary(uuid)

private fun DiarySyncRepository.Companion.metadataOf(
    diary: com.lp.diary.time.lock.database.table.Diary,
): com.lp.diary.time.lock.data.cloud.DiarySyncMetadata = app.diary.content.DiarySyncUtils.toSyncMetadata(diary)

private fun DiarySyncRepository.applyMetadata(
    local: com.lp.diary.time.lock.database.table.Diary,
    metadata: com.lp.diary.time.lock.data.cloud.DiarySyncMetadata,
): com.lp.diary.time.lock.database.table.Diary = mergeMetadata(local, metadata)

// NotebookArchive's check as task 22 names it: toJson() throws for an archive it cannot write
// (settings of another notebook, a version 1 settings object without its sections).
private fun NotebookArchive.validate() {
    // The JSON is thrown away; validation passes whenever toJson returns.
    toJson()
}
