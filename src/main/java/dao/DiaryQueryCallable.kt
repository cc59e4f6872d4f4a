package dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import app.bridge2.DiaryDaoImpl
import com.lp.diary.time.lock.database.table.Diary
import java.util.concurrent.Callable

/**
 * The query behind a LiveData of Diary rows: each refresh runs [statement] on the DAO's database
 * and reads every row as a Diary. Kind 1 (the only one used) is the calendar's day list. The
 * statement stays usable across refreshes and goes back to the pool when this is collected.
 */
class DiaryQueryCallable(
    private val dao: DiaryDaoImpl,
    private val statement: RoomSQLiteQuery,
    private val kind: Int,
) : Callable<List<Diary>> {

    override fun call(): List<Diary> {
        val cursor = query(dao.database, statement, false, null)
        try {
            val rows = ArrayList<Diary>(cursor.count)
            while (cursor.moveToNext()) {
                rows.add(DiaryDaoImpl.readDiary(cursor))
            }
            return rows
        } finally {
            cursor.close()
        }
    }

    protected fun finalize() {
        statement.release()
    }
}
