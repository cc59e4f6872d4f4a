/*
 * Runs one of two jobs chosen by mode, and each job casts the untyped constructor fields to its
 * own types. Mode 0 polls a local download file every second and forwards progress to
 * GoogleDriveClient.reportDownloadProgress until the AtomicBoolean in stopFlag is set or the
 * thread is interrupted. Other modes validate third-party drafts, reject UUID collisions, insert
 * moods, tags and diaries, then sync each diary.
 */
package app.clouddrive

import android.database.Cursor
import android.support.v4.media.session.a_2
import android.util.Log
import androidx.work.impl.model.DaoInsertionAdapter
import app.backup.thirdparty.ThirdPartyImportMappingPlan
import app.backup.thirdparty.ThirdPartyImporter
import app.backup.thirdparty.ThirdPartyMoodDraft
import app.backup.thirdparty.ThirdPartyTagDraft
import app.bridge2.DiaryDaoImpl
import app.bridge2.DiaryRepository
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import app.diary.content.DiarySyncRepository
import app.diary.model.MoodInfo
import app.diary.model.TagLab
import app.progress2.ProgressListener
import androidx.room.util.query
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.database.AppDatabase_Impl
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportCommitError
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportCommitException
import layout.PreferenceFactory
import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Mode 0 polls the local file size and reports Drive download progress;
 * any other mode commits a third-party import into the database.
 */
class BackgroundTask(
    val stopFlag: Any?,
    val target: Any?,
    val items: Serializable?,
    val files: Serializable?,
    val context: Any?,
    val diaries: Any?,
    val timestamp: Long,
    val mode: Int
) : Runnable {

    override fun run() {
        if (mode == 0) {
            // In mode 0, a field of the wrong type fails with ClassCastException here, before
            // polling starts; context and diaries may be null.
            val client = target as GoogleDriveClient
            val downloadedBytes = items as AtomicLong
            val localFile = files as File
            val fileId = context as String?
            val callback = diaries as ProgressListener?
            val startTime = timestamp
            // Largest file length reported so far; a poll reports only when the file has grown
            // beyond it.
            var lastObserved = 0L

            while (!(stopFlag as AtomicBoolean).get()) {
                try {
                    Thread.sleep(1000L)
                    // The AtomicLong's value serves as the expected total and is used only from
                    // 512 bytes on; each continue goes back to the stop-flag check.
                    val totalBytes = client.getSignificantBytes(downloadedBytes) ?: continue
                    if (!localFile.exists()) continue
                    val currentSize = localFile.length().takeIf { it > lastObserved }?.also { lastObserved = it } ?: continue
                    val downloadedValue = GoogleDriveClient.minOf(currentSize, totalBytes) ?: continue
                    // Example: a total of 4000 and a file of 1000 bytes gives 0.25; the 0.999 cap
                    // keeps polling from ever reporting completion.
                    val progress = downloadedValue.toFloat() / totalBytes.toFloat()
                    if (!progress.isInfinite() && !progress.isNaN()) {
                        client.reportDownloadProgress(fileId, callback, progress.coerceIn(0.0f, 0.999f),
                            downloadedValue, totalBytes, startTime, "fileProgress")
                    }
                } catch (e: InterruptedException) {
                    // An interrupt during the sleep ends polling.
                    break
                } catch (e: Exception) {
                    // Other failures are logged with the file id, and polling continues on the
                    // next tick.
                    val logMsg = PreferenceFactory.formatLine(
                        "SyncDiag googleDownload fileProgressError fileId:", fileId, "content")
                    Log.e("CloudDrive", "${Thread.currentThread().name}:$logMsg localizedMessage:${e.localizedMessage}")
                }
            }
        } else {
            // Here stopFlag is compared by equality with the current loadImportLimits result; any
            // difference aborts with MAPPING_CHANGED before the database is read.
            if (stopFlag != ThirdPartyImporter.loadImportLimits()) {
                throw ThirdPartyImportCommitException(ThirdPartyImportCommitError.MAPPING_CHANGED)
            }

            val db = target as AppDatabase
            val activeMoods = db.moodDataAccess().loadActiveMoods()
            val keyIds = db.entryDao().getAll()

            @Suppress("UNCHECKED_CAST")
            val moodDrafts = items as ArrayList<ThirdPartyMoodDraft>
            @Suppress("UNCHECKED_CAST")
            val tagDrafts = files as ArrayList<ThirdPartyTagDraft>
            // Validation sees the active moods, the entryDao rows and the mapping plan cast from
            // context, before any write.
            ThirdPartyImporter.validateImportBatch(activeMoods, keyIds, moodDrafts, tagDrafts, context as ThirdPartyImportMappingPlan)

            @Suppress("UNCHECKED_CAST")
            val newDiaries = diaries as ArrayList<Diary>
            // Any mood, tag or diary UUID already stored aborts the import with no row written;
            // there is one lookup per draft, stopping at the first hit.
            val hasUuidConflict = moodDrafts.any { db.moodDataAccess().loadMoodsByUuid(it.uuid).isNotEmpty() } ||
                tagDrafts.any { db.entryDao().loadTagsByUuid(it.uuid).isNotEmpty() } ||
                newDiaries.any {
                    DiaryRepository.getDiariesByUuid(db.diaryDao(), it.uuid).isNotEmpty()
                }

            if (hasUuidConflict) {
                throw IllegalStateException("Import UUID collision")
            }

            // Moods take consecutive sort numbers from this value in list order; new moods and
            // tags share the constructor timestamp.
            val startMood = a_2.e(db.moodDataAccess().findMaxSortNum(), moodDrafts.size)
            val mappedMoods = moodDrafts.mapIndexed { i, draft ->
                MoodInfo(null, draft.name, startMood + i, timestamp,
                    draft.uuid, 1, draft.score, 1, draft.coreFileName, draft.moodColor, null, 0L)
            }

            // Highest tag sort number currently stored
            val tagDao = db.entryDao()
            // MAX(sortNum) is NULL on an empty table, which the cursor check turns into null for
            // a_2.e.
            val statement = RoomSQLiteQuery.acquire("SELECT MAX(sortNum) FROM TagLab", 0)
            val tagDb: RoomDatabase = tagDao.db as AppDatabase_Impl
            tagDb.assertNotSuspendingTransaction()
            val cursor: Cursor = query(tagDb, statement, false, null)
            val maxTagSort: Int? = try {
                if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getInt(0) else null
            } finally {
                // Closed and released in finally, so a failed read leaks neither.
                cursor.close()
                statement.release()
            }
            val startTag = a_2.e(maxTagSort, tagDrafts.size)
            val mappedTags = tagDrafts.mapIndexed { i, draft ->
                TagLab(null, draft.name, startTag + i, timestamp, draft.uuid, 1)
            }

            // Moods, tags and diaries are committed in separate transactions in this order, so a
            // later failure leaves earlier inserts committed; empty mood or tag lists skip their
            // transaction, while diaries are always inserted.
            if (mappedMoods.isNotEmpty()) {
                val moodDao = db.moodDataAccess()
                val moodDb: RoomDatabase = moodDao.database
                moodDb.assertNotSuspendingTransaction()
                moodDb.beginTransaction()
                try {
                    moodDao.insertAdapter.insert(mappedMoods)
                    moodDb.setTransactionSuccessful()
                } finally {
                    moodDb.endTransaction()
                }
            }
            if (mappedTags.isNotEmpty()) {
                val tagDaoForInsert = db.entryDao()
                val tagInsertDb: RoomDatabase = tagDaoForInsert.db as AppDatabase_Impl
                tagInsertDb.assertNotSuspendingTransaction()
                tagInsertDb.beginTransaction()
                try {
                    (tagDaoForInsert.insertionAdapter as DaoInsertionAdapter).insert(mappedTags)
                    tagInsertDb.setTransactionSuccessful()
                } finally {
                    tagInsertDb.endTransaction()
                }
            }

            val diaryDao = db.diaryDao() as DiaryDaoImpl
            val diaryDb: RoomDatabase = diaryDao.database
            diaryDb.assertNotSuspendingTransaction()
            diaryDb.beginTransaction()
            try {
                diaryDao.insertAdapter.insert(newDiaries)
                diaryDb.setTransactionSuccessful()
            } finally {
                diaryDb.endTransaction()
            }

            // Sync runs after the diary commit, with a new DiarySyncRepository per diary; a
            // throwing sync leaves later diaries unsynced but still inserted.
            for (diary in newDiaries) {
                val uuid = diary.uuid
                DiarySyncRepository(db).syncDiary(uuid)
            }
        }
    }
}
