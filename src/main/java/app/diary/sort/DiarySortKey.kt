package app.diary.sort

import com.lp.diary.time.lock.database.table.Diary

/**
 * Sort key of a diary row, chosen by [kind]: 4 the body update time, 5 the metadata update time,
 * 6 the row id (a later insert wins a tie).
 */
class DiarySortKey(private val kind: Int) : (Diary) -> Comparable<*>? {
    override fun invoke(diary: Diary): Comparable<*>? = when (kind) {
        4 -> diary.lastUpdateTime
        5 -> diary.metaUpdateTime
        6 -> diary.id
        else -> throw IllegalArgumentException("Unknown sort key $kind")
    }
}
