/*
 * Wraps a Diary into a timeline DiaryItem whose date info comes from suitShowTime read as epoch
 * milliseconds; it never suspends and ignores the continuation.
 */
package com.lp.diary.time.lock.feature.timeline

import com.lp.diary.time.lock.database.table.Diary
import app.common2.DateTimeHelper
import app.diary.timeline.DiaryItem
import java.util.Date
import kotlin.coroutines.Continuation

class DiarySuitTimeMapper :
    (Diary, Continuation<Any?>) -> Any? {

    override fun invoke(diary: Diary, continuation: Continuation<Any?>): Any? {

        val suitDate = Date(diary.suitShowTime)
        return DiaryItem(
            diary = diary,
            dateInfo = DateTimeHelper.toDateInfo(suitDate)
        )
    }
}
