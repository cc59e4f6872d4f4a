package app.diary.timeline

import com.lp.diary.time.lock.database.table.Diary

/** Told when a diary entry is loaded, changed or deleted. */
interface ItemListener {
    fun onDiaryLoaded(diary: Diary)

    fun onDiaryChanged(diary: Diary)

    fun onDiaryDeleted(diary: Diary)
}
