package app.notebook

import app.bridge2.DiaryDao
import com.lp.diary.time.lock.database.table.Diary

/** The active diaries (status 1), newest shown first. */
val DiaryDao.activeDiariesDesc: List<Diary>
    get() = getActiveSummariesDesc()
