/*
 * Reads the Diary rows whose status column equals 1 through a raw Room query on the diary DAO's
 * database and maps each row to a DiaryRecord with its uuid, noteBookIds string and
 * lastUpdateTime.
 */
package app.notebook.filter

import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import app.bridge2.DiaryDaoImpl
import app.bridge2.DiaryRecord
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.application.LockTimeApplication

internal class ActiveDiaryLoader {

    suspend fun load(): List<DiaryRecord> {
        val dao = AppDatabase.getInstance(LockTimeApplication.instance!!).diaryDao() as DiaryDaoImpl
        // The query binds no arguments, so the count is 0, and the columns are read by index in
        // the order listed here.
        val query = RoomSQLiteQuery.acquire("SELECT uuid, noteBookIds, lastUpdateTime FROM Diary WHERE status = 1", 0)
        val db = dao.database
        db.assertNotSuspendingTransaction()
        val cursor = query(db, query, false, null)
        try {
            val list = ArrayList<DiaryRecord>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(
                    DiaryRecord(
                        uuid = if (cursor.isNull(0)) null else cursor.getString(0),
                        noteBookIds = if (cursor.isNull(1)) null else cursor.getString(1),
                        lastUpdateTime = cursor.getLong(2),
                    )
                )
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }
}
