/*
 * Wraps each Diary in a DiaryItem along with date info built from its suitShowTime, read as epoch
 * milliseconds.
 */
package com.lp.diary.time.lock.feature.timeline

import com.lp.diary.time.lock.database.table.Diary
import app.common2.DateTimeHelper
import app.diary.timeline.DiaryItem
import java.util.Date

class DiaryDateMapper : suspend (Diary) -> DiaryItem {
    override suspend fun invoke(diary: Diary): DiaryItem {
        return DiaryItem(diary, DateTimeHelper.toDateInfo(Date(diary.suitShowTime)))
    }
}
