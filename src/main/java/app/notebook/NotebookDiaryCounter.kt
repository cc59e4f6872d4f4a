/*
 * Counts, for each requested notebook id, how many live diaries name it. Each requested id starts
 * at zero in an insertion-ordered map. Diary rows with status 1 and a non-empty notebook field are
 * read through a raw Room query. A uuid is handled only on its first row, and only if
 * NotebookUtils.isEntryPresent accepts it. Ids found in diaries but not requested are ignored, so
 * the result keeps the requested ids in first-given order.
 */
package app.notebook

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import app.bridge2.DiaryRecord
import app.feature.AppBridge

class NotebookDiaryCounter(val notebookIds: List<String>) {

    suspend fun count(): Map<String, Int> {
        val map = LinkedHashMap<String, Int>()
        for (id in notebookIds) {
            map[id] = 0
        }
        val notebookCounts = map.toMutableMap()
        val processed = LinkedHashSet<String?>()

        val db = AppBridge.getDatabase()
        val raw = "SELECT uuid, noteBookIds, lastUpdateTime FROM Diary WHERE status = 1 AND noteBookIds != ''"
        val query = RoomSQLiteQuery.acquire(raw, 0)
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = query(db, query, false, null)
        val results = try {
            val list = ArrayList<DiaryRecord>(cursor.count)
            while (cursor.moveToNext()) {
                val uuid = if (cursor.isNull(0)) null else cursor.getString(0)
                val noteBookIds = if (cursor.isNull(1)) null else cursor.getString(1)
                val lastUpdateTime = cursor.getLong(2)
                list.add(DiaryRecord(uuid, noteBookIds, lastUpdateTime))
            }
            list
        } finally {
            cursor.close()
            // Both steps sit in finally so the cursor is closed and the query returned to Room's
            // pool even if reading a row throws.
            query.release()
        }
        // Each diary is counted once per notebook it belongs to.
        for (diary in results) {
            if (processed.add(diary.uuid) && NotebookUtils.isEntryPresent(diary.lastUpdateTime, diary.uuid)) {
                // Rows whose field is NULL fail the SQL != '' test, so the value is non-null here.
                // Example: "a_b__a" splits to a, b, "", a; the empty piece is dropped and the set
                // {a, b} adds one to each.
                val ids = diary.noteBookIds!!.split('_')
                val filtered = mutableListOf<String>()
                for (id in ids) {
                    if (id.length > 0) {
                        filtered.add(id)
                    }
                }
                for (id in filtered.toSet()) {
                    if (notebookCounts.containsKey(id)) {
                        val count = notebookCounts.getValue(id) + 1
                        notebookCounts[id] = count
                    }
                }
            }
        }
        return notebookCounts
    }
}
