package app.diary.timeline

import com.lp.diary.time.lock.database.table.Diary
import config.Counter

/**
 * View type 1, which onCreateViewHolder turns into a diary card holder.
 */
class DiaryItem(val diary: Diary, val range: Counter?) : DiaryListItem(1)
