/*
 * Restores local data from cloud payloads in one synchronous run. It first writes the location and
 * notebook archives, then clears each table in turn (diaries, tags, templates, head info, moods)
 * and refills it from the supplied data. Diary rows come from the sync infos, which may be reduced
 * to one entry per uuid and filtered by local files, with comments taken from given bundles or
 * read per diary. After the tables, selected records are dispatched or records reloaded, and
 * location and notebook follow-up tasks run. Each clear commits in its own transaction, so a
 * failure midway leaves earlier tables already replaced.
 */
package app.diary.sync

import androidx.room.RoomDatabase
import android.util.Log
import com.google.android.gms.internal.auth.m_2
import com.lp.common.core.bean.FileType
import com.lp.diary.time.lock.data.cloud.CloudHeadInfo
import com.lp.diary.time.lock.data.cloud.CloudLabTagList
import com.lp.diary.time.lock.data.cloud.CloudMoodList
import com.lp.diary.time.lock.data.cloud.CloudSyncInfoList
import com.lp.diary.time.lock.data.cloud.CloudTemplateList
import com.lp.diary.time.lock.feature.dialog.DialogActionHandler
import com.lp.diary.time.lock.feature.location.LocationArchive
import com.lp.diary.time.lock.feature.location.LocationArchiveWriter
import com.lp.diary.time.lock.feature.review.DiaryCommentBundle
import com.lp.diary.time.lock.feature.review.CommentImageStore
import com.lp.diary.time.lock.feature.sync.CloudDispatchFunction
import com.lp.diary.time.lock.feature.sync.CloudSyncOperator
import com.lp.diary.time.lock.feature.sync.DiarySyncBuckets
import com.lp.diary.time.lock.feature.sync.MoodListSyncHelper
import app.diary.content.DiarySyncUtils
import app.bridge2.DiaryDaoImpl
import app.feature.AppBridge
import app.util3.BackupFlow as LocationRepositoryTask
import locator.ServiceLocator
import app.notebook.NotebookArchive
import app.notebook.NotebookRepository
import app.task.DispatchTask
import app.util.TaskRunnable
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import java.io.File

/**
 * Null payloads behave differently: null syncInfos skips diary restore after the diary table is
 * cleared; null tagJson, templateJson or headJson still clears that table but inserts nothing;
 * null moods leaves the mood table untouched. selectedUuids chooses the dedup or selection paths,
 * and keepUnmatched turns off the comment update-time filter.
 */
internal class CloudRestoreTask(
    val archive: LocationArchive,
    val callback: NotebookArchive,
    val syncInfos: CloudSyncInfoList?,
    val tagJson: String?,
    val templateJson: String?,
    val headJson: String?,
    val moods: CloudMoodList?,
    val selectedUuids: List<DiarySyncRecord>?,
    val checkFiles: Boolean,
    val bundles: Map<String, DiaryCommentBundle>?,
    val keepUnmatched: Boolean
): Runnable {

    override fun run() {
        val database = AppBridge.getDatabase()
        val locationRepo = ServiceLocator.locationRepository()
        // The location archive is written in a transaction on the location repository's own
        // database, before any table is cleared.
        locationRepo.database.runInTransaction(
            LocationArchiveWriter(
                locationRepo,
                archive,
                0
            )
        )

        val notebookRepo = NotebookRepository(database)
        database.runInTransaction(DispatchTask(callback, 22, notebookRepo))

        // Each DAO's clear statement runs inside its own transaction
        val diaryDao = AppBridge.getDatabase().diaryDao() as DiaryDaoImpl
        val diaryDb = diaryDao.database
        // Room throws here if a suspending transaction is active, since the blocking
        // beginTransaction API is used below.
        diaryDb.assertNotSuspendingTransaction()
        val diaryStatementHolder = diaryDao.deleteAllStatement
        // The shared statement is released in the outer finally, so it returns to its holder even
        // when execute or the transaction throws.
        val diaryStatement = diaryStatementHolder.acquire()
        try {
            diaryDb.beginTransaction()
            try {
                diaryStatement.execute()
                diaryDb.setTransactionSuccessful()
            } finally {
                diaryDb.endTransaction()
            }
        } finally {
            diaryStatementHolder.release(diaryStatement)
        }

        if (syncInfos != null) {
            var mutableSyncInfos: CloudSyncInfoList = syncInfos
                // Collects every commentUpdateTime per uuid before deduplication, so the comment
                // check later accepts a time from any synced entry, not only the kept one; for
                // example (a,100) and (a,200) give a → [100, 200].
                val bundleMap = mutableMapOf<String, ArrayList<Long>>()
                mutableSyncInfos.syncInfoList.forEach { info ->
                    bundleMap.getOrPut(info.uuid) { arrayListOf() }.add(info.commentUpdateTime)
                }
                if (selectedUuids == null) {
                    // maxWith keeps the greatest entry by this comparator for each uuid, so
                    // duplicate uuids collapse to one; with a selection all entries are kept.
                    val latestComparator = m_2.compareBy(DialogActionHandler(19), CloudDispatchFunction(0))
                    val highestInfos = mutableSyncInfos.syncInfoList
                        .groupBy { it.uuid }
                        .map { entry -> entry.value.maxWith(latestComparator) }
                    // Wrapping in a new ArrayList keeps the list mutable for the clear and addAll
                    // below.
                    mutableSyncInfos = mutableSyncInfos.copy(syncInfoList = ArrayList(highestInfos))
                }

                if (checkFiles) {
                    val valid = mutableSyncInfos.syncInfoList.filter { info ->
                        if (!info.isNormal()) return@filter true
                        File(LocalFileHelper.getDiaryDirectoryPath(info.uuid, false)).exists()
                    }
                    // The list is replaced in place and rewritten only when something was dropped;
                    // for example 5 entries with 1 missing directory become 4 and are saved as
                    // "SyncInfoList", using generateLocalModelJson() if serializing the list gives
                    // null.
                    if (valid.size != mutableSyncInfos.syncInfoList.size) {
                        mutableSyncInfos.syncInfoList.clear()
                        mutableSyncInfos.syncInfoList.addAll(valid)
                        val json = mutableSyncInfos.generateLocalModelJsonBySelf()
                        LocalFileHelper.writeRootFile(
                            json ?: CloudSyncInfoList.generateLocalModelJson(),
                            "SyncInfoList"
                        )
                    }
                }

            mutableSyncInfos.syncInfoList.forEach { syncInfo ->
                CloudSyncOperator.restoreDiaryFromDir(
                    uuid = syncInfo.uuid,
                    lastUpdateTime = syncInfo.lastUpdateTime,
                    status = syncInfo.status,
                    createTime = syncInfo.lastUpdateTime,
                    targetDiaryDir = LocalFileHelper.getOrCreateDirectory(
                        syncInfo.uuid,
                        FileType.DIARY_ROOT
                    ),
                    pinTime = syncInfo.pinTime,
                    metaUpdateTime = syncInfo.metaUpdateTime,
                    favoriteTime = syncInfo.favoriteTime,
                    favoriteUpdateTime = syncInfo.favoriteUpdateTime
                )
                // When bundles are supplied they are the only source: a uuid absent from the map
                // yields null, with no fallback read from storage.
                val bundle: DiaryCommentBundle? = if (bundles != null) {
                    bundles[syncInfo.uuid]
                } else {
                    try {
                        CommentImageStore.readReviewContent(syncInfo.uuid)
                    } catch (e: Exception) {
                        val message = "ReviewContent restore failed for ${syncInfo.uuid}content"
                        Log.e(
                            "LocalFileHelper",
                            "${Thread.currentThread().name}:$message localizedMessage:${e.localizedMessage}"
                        )
                        null
                    }
                }
                if (bundle != null) {
                    // Without a selection, only comments whose update time was synced are restored
                    if (selectedUuids == null && !keepUnmatched) {
                        val updateTimes: List<Long> = bundleMap[syncInfo.uuid] ?: emptyList()
                        // return@forEach skips only this diary's comment update and moves on; for
                        // example a bundle with updateTime 300 against synced times [100, 200] is
                        // not applied.
                        if (!updateTimes.contains(bundle.updateTime)) return@forEach
                    }

                    // Stores the bundle's update time and its comments serialized to JSON on the
                    // restored diary row.
                    AppBridge.getDatabase().diaryDao()
                        .updateDiaryMeta(
                            bundle.updateTime, syncInfo.uuid,
                            CommentImageStore.commentsToJson(bundle.comments)
                        )
                }
            }
        }

        // The tag table is cleared with the same acquire/transaction/release pattern and is
        // emptied even when tagJson is null.
        val labTagDao = AppBridge.getDatabase().entryDao()
        val labTagDb = labTagDao.db
        labTagDb.assertNotSuspendingTransaction()
        val labTagStatementHolder = labTagDao.deleteAllStatement
        val labTagStatement = labTagStatementHolder.acquire()
        try {
            labTagDb.beginTransaction()
            try {
                labTagStatement.execute()
                labTagDb.setTransactionSuccessful()
            } finally {
                labTagDb.endTransaction()
            }
        } finally {
            labTagStatementHolder.release(labTagStatement)
        }
        tagJson?.let { json ->
            val cloudTag = CloudLabTagList.generateModelByJson(json)
            cloudTag?.let { list ->
                list.tagLabList.forEach { labTag ->
                    val oldTag = AppBridge.getDatabase().entryDao().findByUuid(labTag.uuid).firstOrNull()
                    if (oldTag != null) {
                        AppBridge.getDatabase().entryDao().update(
                            oldTag.copy(
                                name = labTag.name,
                                sortNum = labTag.sortNum,
                                lastUpdateTime = labTag.lastUpdateTime,
                                status = labTag.status
                            )
                        )
                    }else{
                        AppBridge.getDatabase().entryDao().insert(labTag.generateLabTag())
                    }
                }
            }
        }

        // Templates are cleared the same way, whether or not templateJson is present.
        val templateDao = AppBridge.getDatabase().templateDao()
        val templateDb = templateDao.db
        templateDb.assertNotSuspendingTransaction()
        val templateStatementHolder = templateDao.deleteAllStatement
        val templateStatement = templateStatementHolder.acquire()
        try {
            templateDb.beginTransaction()
            try {
                templateStatement.execute()
                templateDb.setTransactionSuccessful()
            } finally {
                templateDb.endTransaction()
            }
        } finally {
            templateStatementHolder.release(templateStatement)
        }
        templateJson?.let { json ->
            val cloudTemplate = CloudTemplateList.generateModelByJson(json)
            cloudTemplate?.let { list ->
                list.itemList.forEach { cloudTemplateInfo ->
                    val oldTemplate =
                        AppBridge.getDatabase().templateDao().getByUuid(cloudTemplateInfo.uuid).firstOrNull()
                    if (oldTemplate != null) {
                        AppBridge.getDatabase().templateDao().update(
                            oldTemplate.copy(
                                templateName = cloudTemplateInfo.templateName,
                                templateDesc = cloudTemplateInfo.templateDesc,
                                templateJson = cloudTemplateInfo.templateJson,
                                sortNum = cloudTemplateInfo.sortNum,
                                lastUpdateTime = cloudTemplateInfo.lastUpdateTime,
                                status = cloudTemplateInfo.status
                            )
                        )
                    }else{
                        AppBridge.getDatabase().templateDao().insert(cloudTemplateInfo.generateTemplateInfo())
                    }
                }
            }
        }

        // Head info is cleared the same way, whether or not headJson is present.
        val headInfoDao = AppBridge.getDatabase().challengeDao()
        val headInfoDb = headInfoDao.db
        headInfoDb.assertNotSuspendingTransaction()
        val headInfoStatementHolder = headInfoDao.deleteAllStatement
        val headInfoStatement = headInfoStatementHolder.acquire()
        try {
            headInfoDb.beginTransaction()
            try {
                headInfoStatement.execute()
                headInfoDb.setTransactionSuccessful()
            } finally {
                headInfoDb.endTransaction()
            }
        } finally {
            headInfoStatementHolder.release(headInfoStatement)
        }
        headJson?.let { json ->
            val headInfo = CloudHeadInfo.generateModelByJson(json)
            headInfo?.let { info ->
                val generate = info.generateHeadInfo()
                // Head info is treated as a single row: the first row, if any, is updated,
                // otherwise the generated one is inserted.
                val oldTemplate = AppBridge.getDatabase().challengeDao().getAll().firstOrNull()
                if (oldTemplate != null) {
                    AppBridge.getDatabase().challengeDao().update(
                        oldTemplate.copy(
                            icon = generate.icon,
                            content = generate.content,
                            isSys = generate.isSys,
                            challengeInfo = generate.challengeInfo,
                            lastUpdateTime = generate.lastUpdateTime
                        )
                    )
                }else{
                    AppBridge.getDatabase().challengeDao().insert(generate)
                }
            }
        }

        // Unlike the tables above, moods are cleared only when a mood list is supplied.
        moods?.let {
            val moodDao = database.moodDataAccess()
            val moodDb: RoomDatabase = moodDao.database
            moodDb.assertNotSuspendingTransaction()
            val moodStatementHolder = moodDao.deleteAllStatement
            val moodStatement = moodStatementHolder.acquire()
            try {
                moodDb.beginTransaction()
                try {
                    moodStatement.execute()
                    moodDb.setTransactionSuccessful()
                } finally {
                    moodDb.endTransaction()
                }
            } finally {
                moodStatementHolder.release(moodStatement)
            }
            // Each mood is saved through MoodListSyncHelper on a fresh DAO from the database.
            moods.moodList.forEach { cloudMoodItem ->
                MoodListSyncHelper.saveMood(AppBridge.getDatabase().moodDataAccess(), cloudMoodItem)
            }
        }


        // With a selection, the records are passed to DiarySyncBuckets.encodeArchive and then
        // dispatched in a transaction on the repository database; without one, loadRecords is
        // called with both arguments null.
        val selectedList = selectedUuids
        if (selectedList != null) {
            val notebook2DbRepo = DiarySyncUtils.repository
            DiarySyncBuckets.encodeArchive(selectedList)
            val task = DispatchTask(
                selectedList,
                16,
                notebook2DbRepo
            )
            notebook2DbRepo.database.runInTransaction(task)
        } else {
            val notebook2DbRepo = DiarySyncUtils.repository
            notebook2DbRepo.loadRecords(null, null)
        }

        val initRepo = ServiceLocator.locationRepository()
        // Runs after every table is restored, in a transaction on the location repository's
        // database.
        initRepo.database.runInTransaction(LocationRepositoryTask(1, initRepo, false))

        val readNotebookRepo = NotebookRepository(database)
        // The notebook task runs last, in a transaction on the same database used at the start.
        database.runInTransaction(
            TaskRunnable(
                27,
                readNotebookRepo
            )
        )

    }
}
