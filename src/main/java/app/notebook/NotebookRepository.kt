/*
 * Runs Room queries for notebook rows and their links to diaries. It builds the shelf archive,
 * filters out ids of notebooks with status 3, strips given notebook ids from each diary's
 * underscore-joined id list, rewrites shelf order and notifies the invalidation tracker. The two
 * raw queries acquire a RoomSQLiteQuery, read the cursor and release both in finally blocks;
 * writes go through the DAO or through a pooled statement inside a transaction. The companion
 * lazily creates one shared instance.
 */
package app.notebook

import app.bridge2.DiaryDaoImpl
import app.bridge2.DiaryMetaRow
import app.common.AppUtils
import app.dialog2.SingletonFactory
import app.dialog2.SwitchComparator
import androidx.room.RoomSQLiteQuery
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.database.AppDatabase_Impl
import com.lp.diary.time.lock.feature.sync.DiarySyncBuckets

/** Room-backed access for notebook rows and notebook/diary membership repairs. */
class NotebookRepository(val database: AppDatabase) {

    /** Loads the notebook archive ordered for the shelf. */
    internal val notebooks: NotebookArchive
        get() = NotebookArchive(
            this.database.dataHolder().listNoteBooks()
                .map {
                    NotebookRecord(
                        bg = it.bg,
                        sortNum = it.sortNum,
                        uuid = it.uuid,
                        name = it.name,
                        status = it.status,
                        settings = it.properties?.let { p -> NotebookSyncedProperties(it.uuid, p) },
                        lastUpdateTime = it.lastUpdateTime,
                    )
                }
                .sortedWith(SwitchComparator(11)),
        ).also { it.toJson() }

    /** Drops ids whose notebook has status 3, keeping the caller's order. */
    fun availableNotebookIds(ids: List<String>): List<String> {
        // An empty list returns at once, skipping a query whose IN clause would be empty.
        if (ids.isEmpty()) return ids

        val findAllNotNormalNoteBookIds = this.database.dataHolder()
        val sb = StringBuilder()
        sb.append("SELECT uuid FROM NoteBookSettings WHERE status = 3 AND uuid IN (")
        val size = ids.size
        // One placeholder per id is appended so that each id can be bound below, starting at
        // Room's index 1.
        AppUtils.appendPlaceholders(size, sb)
        val sql = sb.append(")").toString()
        val acquire = RoomSQLiteQuery.acquire(sql, size)
        var i = 1
        for (str in ids) {
            if (str == null) {
                acquire.bindNull(i)
            } else {
                acquire.bindString(i, str)
            }
            i++
        }

        val db = findAllNotNormalNoteBookIds.database
        db.assertNotSuspendingTransaction()
        val query = androidx.room.util.query(db, acquire, false, null)
        val blocked: List<String?> = try {
            val list = ArrayList<String?>(query.count)
            while (query.moveToNext()) {
                val reminder = if (query.isNull(0)) null else query.getString(0)
                list.add(reminder)
            }
            list
        } finally {
            query.close()
            acquire.release()
        }

        // Order and duplicates are kept: ids [a, b, a] with a blocked give [b].
        return ids.filterNot { it in blocked }
    }

    /** Removes the given notebook ids from every diary that still references them. */
    fun repairNotebookReferences(knownIds: Set<String>, changeSyncMeta: Boolean) {
        if (knownIds.isEmpty()) return
        val dao = this.database.diaryDao() as DiaryDaoImpl
        val sql = "SELECT id, noteBookIds, lastUpdateTime, metaUpdateTime FROM Diary WHERE noteBookIds != ''"
        val acquire = RoomSQLiteQuery.acquire(sql, 0)

        val db = dao.database
        db.assertNotSuspendingTransaction()
        val query = androidx.room.util.query(db, acquire, false, null)
        val diaryCache: List<DiaryMetaRow> = try {
            val list = ArrayList<DiaryMetaRow>(query.count)
            while (query.moveToNext()) {
                // Column 0 is id and column 1 is noteBookIds, so the row's constructor takes them
                // out of select order.
                val reminder = DiaryMetaRow(if (query.isNull(1)) null else query.getString(1), query.getInt(0), query.getLong(2), query.getLong(3))
                list.add(reminder)
            }
            list
        } finally {
            query.close()
            acquire.release()
        }

        for (cached in diaryCache) {
            val noteBookIds = cached.noteBookIds.split('_')
            // For "a_b_c" with knownIds {b} this yields [a, c]. An untouched list equals the
            // original, and that row is not written.
            val updatedIds = noteBookIds.filter { it !in knownIds }
            if (updatedIds == noteBookIds) continue

            // With changeSyncMeta the meta time is advanced through DiarySyncBuckets; otherwise
            // the stored meta time is written back unchanged.
            val timestamp =
                if (changeSyncMeta) DiarySyncBuckets.nextUpdateTime(cached.metaUpdateTime, cached.lastUpdateTime)
                else cached.metaUpdateTime
            // Empty segments left by leading, trailing or doubled separators are dropped, so [, a,
            // c] joins as "a_c".
            val joined = updatedIds.filter { it.isNotEmpty() }
                .joinToString(separator = "_")
            db.assertNotSuspendingTransaction()
            val prepareStatement = dao.clearTitleStatement
            val databasePrepareStatement = prepareStatement.acquire()
            if (joined == null) {
                databasePrepareStatement.bindNull(1)
            } else {
                databasePrepareStatement.bindString(1, joined)
            }
            // The parameters are the joined ids, the timestamp and the row id, in that order.
            databasePrepareStatement.bindLong(2, timestamp)
            databasePrepareStatement.bindLong(3, cached.id.toLong())

            try {
                // Each diary is updated in its own transaction, so a failure partway leaves the
                // earlier rows already changed.
                db.beginTransaction()
                try {
                    databasePrepareStatement.executeUpdateDelete()
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            } finally {
                // The statement goes back to the DAO's shared holder even if the update throws.
                prepareStatement.release(databasePrepareStatement)
            }
        }
    }

    /** Stores the shelf order: each listed notebook gets its index as sortNum. */
    fun updateDiaryNotebookIds(ids: List<String>) {
        val dao = this.database.dataHolder()
        val now = System.currentTimeMillis()
        // Missing ids are skipped but still use up their index: [x, gone, y] gives y sortNum 2.
        // Only rows whose sortNum differs are written, and those get a new lastUpdateTime.
        ids.forEachIndexed { index, id ->
            val row = dao.getNoteBook(id) ?: return@forEachIndexed
            if (row.sortNum != index) dao.updateNoteBook(row.copy(sortNum = index, lastUpdateTime = now))
        }
    }

    /**
     * Tells the observers of the notebook table (the shelf, the open reader) that the notebooks
     * [ids] changed, whether or not a row was written. With [changed] the tracker first re-reads
     * its table versions, so writes it has not seen yet reach the observers too.
     */
    fun notifyChanged(ids: List<String>, changed: Boolean) {
        if (ids.isEmpty()) return
        val tracker = database.invalidationTracker
        if (changed) tracker.refreshVersionsAsync()
        tracker.notifyObserversByTableNames("NoteBookSettings")
    }

    companion object {
        /**
         * The lazy value is built once on first access, in Kotlin's default synchronized mode, and
         * cast here.
         */
        val instance: NotebookRepository
            get() = lazyInstance.value as NotebookRepository

        @JvmField
        val lazyInstance =
            lazy(SingletonFactory(12))
    }
}
