/*
 * Loads the diaries of one notebook as EntrySummary items by running raw SQL on the Room database
 * behind the diary DAO. Rows with status 1 whose noteBookIds contain the id as a whole token are
 * read through a cursor into DiaryRecord objects. The cursor and statement are then released, and
 * only entries that NotebookUtils.isEntryPresent accepts are copied out.
 */
package app.notebook

import app.bridge2.DiaryDaoImpl
import app.bridge2.DiaryRecord
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import app.feature.AppBridge
import notebook.EntrySummary

class DiariesByNotebookQuery(private val notebookId: String?) {
    fun load(): List<EntrySummary> {
        // Padding both the stored list and the id with underscores matches whole ids only. For
        // noteBookIds "a_bc", id "bc" finds "_bc_" in "_a_bc_", while id "b" finds nothing. Titles
        // are cut to 4096 characters.
        val query =
            "SELECT uuid, substr(title, 1, 4096) AS title, noteBookIds, showTime, createTime, lastUpdateTime, status, metaUpdateTime FROM Diary WHERE status = 1 AND instr('_' || noteBookIds || '_', '_' || ? || '_') > 0"
        return (AppBridge.getDatabase().diaryDao() as DiaryDaoImpl)
                .let { dao ->
                    val args = RoomSQLiteQuery.acquire(query, 1)
                    // A null id makes '_' || ? NULL in SQLite, so instr yields NULL and no row
                    // matches.
                    if (notebookId == null) args.bindNull(1) else args.bindString(1, notebookId)
                    val db = dao.database
                    db.assertNotSuspendingTransaction()
                    // Runs without copying the cursor and with no cancellation signal.
                    val cursor = query(db, args, false, null)
                    val rows = try {
                        // Column indexes follow the SELECT order; the count only sizes the list.
                        buildList(cursor.count) {
                            while (cursor.moveToNext()) {
                                add(
                                    DiaryRecord(
                                        uuid = if (cursor.isNull(0)) null else cursor.getString(0),
                                        title = if (cursor.isNull(1)) null else cursor.getString(1),
                                        noteBookIds = if (cursor.isNull(2)) null else cursor.getString(2),
                                        showTime = cursor.getLong(3),
                                        createTime = cursor.getLong(4),
                                        lastUpdateTime = cursor.getLong(5),
                                        status = cursor.getInt(6),
                                        metaUpdateTime = cursor.getLong(7)
                                    )
                                )
                            }
                        }
                    } finally {
                        // Closing and releasing in finally frees the cursor and the pooled
                        // statement even if reading a row throws.
                        cursor.close()
                        args.release()
                    }
                    // Filtering runs after the cursor is already closed.
                    rows.filter { diary -> NotebookUtils.isEntryPresent(diary.lastUpdateTime, diary.uuid) }
                        .map { diary ->
                            EntrySummary(
                                uuid = diary.uuid,
                                title = diary.title,
                                noteBookIds = diary.noteBookIds,
                                showTime = diary.showTime,
                                createTime = diary.createTime,
                                lastUpdateTime = diary.lastUpdateTime,
                                status = diary.status,
                                metaUpdateTime = diary.metaUpdateTime
                            )
                        }
                }
    }
}
