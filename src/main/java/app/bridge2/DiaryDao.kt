package app.bridge2

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.sqlite.db.SupportSQLiteQuery
import com.lp.diary.time.lock.database.table.Diary

/**
 * The Diary table's DAO, implemented by [DiaryDaoImpl]. Summary reads cut smallContent to 30000
 * characters and replace draftContent and richContent by marker strings; full reads return whole
 * rows. Status 1 is a live entry, status 2 one in the trash.
 */
@Dao
interface DiaryDao {
    fun deleteByUuid(str: String?)

    /** Deletes the other rows sharing [uuid], keeping the row [keepId]. */
    fun deleteDiaryById(uuid: String, keepId: Int)

    fun getDiaryCount(): Int

    fun queryDiaries(query: SupportSQLiteQuery): ArrayList<Diary>

    fun getAllSummaries(): ArrayList<Diary>

    fun getActiveSummariesDesc(): ArrayList<Diary>

    fun getActiveSummariesAsc(): ArrayList<Diary>

    fun observeActiveSummaries(): LiveData<List<Diary>>

    fun getSummariesWithStatusTwo(): ArrayList<Diary>

    fun queryDiaryIsExit(id: Int): Diary?

    fun getActiveInRange(startTime: Long, endTime: Long): ArrayList<Diary>

    fun getByUuid(diaryUuid: String?): ArrayList<Diary>

    fun getSummaryById(diaryId: Int): Diary?

    fun getOldestActiveSummaries(limit: Int): ArrayList<Diary>

    fun insertDiary(entity: Any?)

    fun updateDiaryMeta(time: Long, uuid: String?, value: String?)

    fun updateDiaryText(str: String?, str2: String?)

    fun deleteDiary(entity: Any?)

    fun update(entity: Any?)

    fun updateStatusByUuid(status: Int, lastUpdateTime: Long, uuid: String?)
}
