/*
 * Wraps one Diary with its Counter as a timeline list entry.
 */
package app.diary.timeline

import com.lp.diary.time.lock.database.table.Diary
import datetime.Counter

class DiaryItem(val diary: Diary, val dateInfo: Counter) : DiaryListItem(1)
