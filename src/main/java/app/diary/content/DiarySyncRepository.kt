package app.diary.content

import app.bridge2.DiaryRepository
import app.dialog2.SingletonFactory
import app.dialog2.SwitchComparator
import app.diary.sort.DiarySortKey
import app.diary.sync.LocalFileHelper
import app.notebook.NotebookRepository
import app.util4.DiaryFileUtils
import app.diary.tasks.DiaryTaskCallable
import com.lp.diary.time.lock.data.cloud.CloudPropertyModel
import com.lp.diary.time.lock.data.cloud.DiaryBackupBean
import com.lp.diary.time.lock.data.cloud.DiarySyncMetadata
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.location.LocationRepository
import com.lp.diary.time.lock.feature.review.DiaryCommentLocks
import com.lp.diary.time.lock.feature.sync.CloudIndexSession
import com.lp.diary.time.lock.feature.sync.DiaryIndexState
import com.lp.diary.time.lock.feature.sync.DiarySyncBuckets
import java.io.File
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex

class DiarySyncRepository(val database: AppDatabase) {

    /**
     * Compared by the first key, with ties broken by the second and then the third. preferredDiary
     * takes the greatest row.
     */
    val diaryComparator = compareBy<Diary>(
        DiarySortKey(4),
        DiarySortKey(5),
        DiarySortKey(6),
    )

    fun preferredDiary(uuid: String): Diary? {
        // Null when no row has this uuid.
        return DiaryRepository.diariesByUuid(database.diaryDao(), uuid).maxWithOrNull(diaryComparator)
    }

    fun metadataOf(uuid: String): DiarySyncRecord? {
        return database.runInTransaction(RecordQuery(this, uuid, 1))
    }

    fun recordsByUuids(uuids: Set<String>, callback: (String) -> Unit): List<DiarySyncRecord> {
        var diaries: List<Diary> = database.runInTransaction(DiaryQuery(this, 0, uuids))
        // Single-row groups convert directly. Groups with several rows block this thread until
        // getRecordInternal merges them. Null records are dropped.
        var result = diaries.groupBy { diary -> diary.uuid }.values.mapNotNull { entries ->
            if (entries.size == 1) entries.single().toDiarySyncRecord() else runBlocking(EmptyCoroutineContext) {
                // Several rows share this uuid: resolve them under the per-diary lock
                val uuid = entries.first().uuid
                DiaryCommentLocks.withLock(uuid) {
                    getRecordInternal(uuid, callback)
                }
            }
        }

        return result.sortedWith(SwitchComparator(7))
    }

    fun toSyncRecord(diary: Diary): DiarySyncRecord? = diary.toDiarySyncRecord()

    fun Diary.toDiarySyncRecord(): DiarySyncRecord? {
        // A row whose lastUpdateTime is 0 yields a record only if a DiaryContent file exists under
        // the database directory for its uuid, otherwise null. A null databaseFile also gives
        // null, and recordsByUuids then drops the diary.
        if (lastUpdateTime == 0L) {
            val contentFile = database.databaseFile?.let { File(it, uuid).resolve("DiaryContent") }
            if (contentFile == null || !contentFile.isFile) {
                return null
            }
        }

        return DiarySyncRecord(
            id = uuid,
            bodyUpdatedAt = lastUpdateTime,
            metadata = DiarySyncUtils.toSyncMetadata(this),
        )
    }

    // Runs the transaction and then fires the callbacks it registered, depending on the outcome.
    private fun getRecordInternal(
        uuid: String,
        callback: (String) -> Unit,
    ): DiarySyncRecord? {
        val callbacks = Ref.ObjectRef<CachedFile?>()
        val record = try {
            database.runInTransaction(DiaryLoader(this, uuid, callback, callbacks))
        } catch (e: Throwable) {
            // An error from the failure callback is attached as suppressed, so the transaction's
            // own exception is the one rethrown.
            try {
                callbacks.element?.onFailure?.invoke()
            } catch (e1: Throwable) {
                e.addSuppressed(e1)
            }
            throw e
        }
        // onSuccess runs only after runInTransaction returned without throwing, outside the
        // transaction. If the task registered nothing, the element stays null and no callback
        // runs.
        callbacks.element?.onSuccess?.invoke()
        return record
    }

    fun mergeMetadata(local: Diary, metadata: DiarySyncMetadata): Diary {
        // A null metadata list keeps the local string. A list is joined with "_", so ["3", "7"]
        // gives "3_7" and an empty list gives "".
        val weatherIds = metadata.weatherIds?.joinToString("_") ?: local.weatherIds
        val emotionIds = metadata.moodIds?.joinToString("_") ?: local.moodIds
        val noteTagIds = metadata.tagIds?.joinToString("_") ?: local.labIds
        // Notebook ids are filtered to existing notebooks even when they come from the local row,
        // so stale ids are dropped on every merge.
        val notebookIds = NotebookRepository(database).availableNotebookIds(metadata.notebookIds ?: DiarySyncUtils.splitIds(local.noteBookIds)).joinToString("_")

        val locationRepository = LocationRepository(database)
        val locationIds = locationRepository.filterNotDeleted(metadata.placeIds ?: DiarySyncUtils.splitIds(local.placeIds))
            .joinToString("_")

        // Status, pin, favorite, update time and commentsRef always come from metadata, never from
        // local.
        return local.copy(
            showTime = metadata.diaryTime ?: local.showTime,
            weatherIds = weatherIds,
            moodIds = emotionIds,
            labIds = noteTagIds,
            noteBookIds = notebookIds,
            placeIds = locationIds,
            status = metadata.status,
            pinTime = metadata.pinTime,
            favoriteTime = metadata.favoriteTime,
            lastUpdateTime = metadata.updatedAt,
            commentsRef = metadata.commentsRef,
        )
    }

    // Keeps only the ids of places that exist and are not deleted.
    fun activePlaceIds(placeIds: List<String>): List<String> {
        // One lookup per id, and input order is kept.
        return placeIds.filter { id ->
            val place = database.locationDao().findById(id)
            place != null && !place.isDeleted
        }
    }

    fun markStatus(status: Int, uuid: String) {
        runOnDiary(uuid, StatusAction(status))
    }

    /**
     * Brings the sync metadata of a diary that was just inserted (the third-party import commit)
     * in step with the stored row: its metadata is stored again through runOnDiary, which drops
     * ids of missing notebooks and places and stamps the metadata time.
     */
    fun syncDiary(uuid: String) {
        runOnDiary(uuid) { metadata: DiarySyncMetadata, _: Long -> metadata }
    }

    fun clearCloudData(uuid: String, hasUploaded: Boolean) {
        runOnDiary(uuid, UploadFlagAction(hasUploaded, 1))
    }

    /** Every stored diary's record, or those of [uuids]; uuids whose duplicate rows fail to merge go to [onMissing]. */
    fun loadRecords(uuids: Set<String>?, onMissing: ((String) -> Unit)?): List<DiarySyncRecord> =
        recordsByUuids(uuids ?: database.diaryDao().getAllSummaries().map { it.uuid }.toSet(), onMissing ?: {})

    /** A favorite gets the time of the change as favoriteTime; 0 means not a favorite. */
    fun toggleFavorite(diaryUuid: String, favorite: Boolean) {
        runOnDiary(diaryUuid) { metadata: DiarySyncMetadata, time: Long -> metadata.copy(favoriteTime = if (favorite) time else 0L) }
    }

    /** Public diaries have status 1 (normal), private ones status 2. */
    fun setDiaryFlag(uuid: String, public: Boolean) {
        markStatus(if (public) 1 else 2, uuid)
    }

    /** Whether the local body (DiaryContent) of [id] is present; resolving may restore a backup copy. */
    fun checkLocalBody(localDiary: DiarySyncRecord, id: String): Boolean {
        require(localDiary.id == id)
        return LocalFileHelper.hasDiaryContent(id)
    }

    /**
     * Stores on the local row of [id] the metadata that wins against [cloudDiary] (the body time of
     * the row is kept) and returns the row's record. Without a cloud record the row is unchanged.
     */
    fun applyCloudDiary(session: CloudIndexSession, stateHolder: DiaryIndexState, id: String, cloudDiary: DiarySyncRecord?): DiarySyncRecord {
        session.ensureActive()
        check(stateHolder.loaded)
        val local = requireNotNull(preferredDiary(id)) { "Diary not found: $id" }
        val localRecord = toSyncRecord(local)
        if (cloudDiary != null) {
            val merged = if (localRecord == null) cloudDiary else DiarySyncBuckets.reconcile(localRecord, cloudDiary)
            if (merged.metadata != localRecord?.metadata) {
                database.diaryDao().update(storedMetadata(local, merged.metadata))
            }
        }
        return requireNotNull(metadataOf(id)) { "Diary record unavailable: $id" }
    }

    /** Stores the tombstone [record] (status 3) on the local row of [id], if any, and returns it. */
    fun applyDeletion(id: String, record: DiarySyncRecord): DiarySyncRecord {
        check(record.id == id && record.metadata.status == 3)
        preferredDiary(id)?.let { local -> database.diaryDao().update(storedMetadata(local, record.metadata)) }
        return record
    }

    // The row with [metadata] applied; the body time stays the row's own.
    private fun storedMetadata(local: Diary, metadata: DiarySyncMetadata): Diary =
        mergeMetadata(local, metadata).copy(lastUpdateTime = local.lastUpdateTime, metaUpdateTime = metadata.updatedAt)

    /**
     * Settles the writes left unfinished in the diary folder [name] under the database directory:
     * an interrupted directory swap (journal ".name.directory-pending" next to the folder) is
     * finished or rolled back by [DiaryFileUtils.recoverDirectory], and a staged body
     * "DiaryContent.pending" is moved over DiaryContent only when its content is the one stored
     * in the diary's row (its transaction committed); otherwise it is dropped.
     */
    fun recover(name: String) {
        val root = database.databaseFile ?: return
        val directory = File(root, name)
        DiaryFileUtils.recoverDirectory(directory, null)
        val staged = File(directory, "DiaryContent.pending")
        if (!staged.isFile) {
            return
        }
        val bean = try {
            DiaryBackupBean.generateLocalModelByJson(staged.readText(Charsets.UTF_8))
        } catch (e: Exception) {
            null
        }
        val row = preferredDiary(name)
        if (bean != null && row != null && bean.content == row.richContent) {
            val target = File(directory, "DiaryContent")
            if (!staged.renameTo(target)) {
                target.delete()
                check(staged.renameTo(target)) { "Cannot replace $target" }
            }
        } else {
            staged.delete()
        }
    }

    fun runOnDiary(
        uuid: String,
        action: Function2<*, *, *>,
    ) {
        database.runInTransaction(DiaryTaskCallable(7, this, uuid, action))
    }

    companion object {
        val dao by lazy(SingletonFactory(10))
        val mutex = Mutex()

        /** The app's single repository, built on first use (SingletonFactory kind 10). */
        @JvmStatic
        fun getInstance(): DiarySyncRepository = dao as DiarySyncRepository

        // Fills the id lists of the metadata from the locally stored backup when they are missing.
        @JvmStatic
        fun getFile(
            record: DiarySyncRecord,
        ): DiarySyncRecord {
            // Hydrated records are returned unchanged without reading the backup.
            if (record.metadata.isHydrated()) {
                return record
            }

            // A missing backup or unparsable property JSON throws. Only the id lists are replaced,
            // and the rest of the metadata is kept.
            val backupBean = LocalFileHelper.readBackupBean(File(LocalFileHelper.getDiaryDirectoryPath(record.id, true)))
                ?: throw IllegalArgumentException("Required value was null.")

            val propertyModel = CloudPropertyModel.generateModelByJson(backupBean.property)
                ?: throw IllegalArgumentException("Required value was null.")

            val diary = propertyModel.generaneteDiary(
                record.id,
                record.bodyUpdatedAt,
                record.metadata.status,
                backupBean.content,
            )

            return record.copy(
                metadata = record.metadata.copy(
                    weatherIds = DiarySyncUtils.splitIds(diary.weatherIds),
                    moodIds = DiarySyncUtils.splitIds(diary.moodIds),
                    tagIds = DiarySyncUtils.splitIds(diary.labIds),
                    notebookIds = DiarySyncUtils.splitIds(diary.noteBookIds),
                    placeIds = DiarySyncUtils.splitIds(diary.placeIds),
                ),
            )
        }
    }
}
