package app.bridge2

import com.lp.diary.time.lock.database.table.Diary

/**
 * Whole-row lookups over [DiaryDao] that the screens and sync share: by uuid they give every row
 * with that uuid (at most one while the uuid trigger is in place), by id the row or null.
 */
object DiaryRepository {
    @JvmStatic
    fun findByUuid(dao: DiaryDao, uuid: String?): List<Diary> = dao.getByUuid(uuid)

    /** [uuid] is a diary's uuid; see [findById] with an Int for the numeric id. */
    @JvmStatic
    fun findById(dao: DiaryDao, uuid: String?): List<Diary> = dao.getByUuid(uuid)

    @JvmStatic
    fun findById(dao: DiaryDao, id: Int): Diary? = dao.queryDiaryIsExit(id)

    @JvmStatic
    fun findDiaryByUuid(dao: DiaryDao, uuid: String?): List<Diary> = dao.getByUuid(uuid)

    @JvmStatic
    fun queryByUuid(dao: DiaryDao, uuid: String?): List<Diary> = dao.getByUuid(uuid)

    @JvmStatic
    fun getDiariesByUuid(dao: DiaryDao, uuid: String?): List<Diary> = dao.getByUuid(uuid)

    @JvmStatic
    fun diariesByUuid(dao: DiaryDao, uuid: String?): List<Diary> = dao.getByUuid(uuid)

    @JvmStatic
    fun list(dao: DiaryDao, uuid: String?): List<Diary> = dao.getByUuid(uuid)

    @JvmStatic
    fun getDiaries(dao: DiaryDao, uuid: String?): List<Diary> = dao.getByUuid(uuid)

    @JvmStatic
    fun findDiaries(dao: DiaryDao, uuid: String?): List<Diary> = dao.getByUuid(uuid)

    @JvmStatic
    fun findDiary(dao: DiaryDao, id: Int): Diary? = dao.queryDiaryIsExit(id)

    @JvmStatic
    fun getDiaryById(dao: DiaryDao, id: Int): Diary? = dao.queryDiaryIsExit(id)

    @JvmStatic
    fun findDiaryById(dao: DiaryDao, id: Int): Diary? = dao.queryDiaryIsExit(id)
}
