/*
 * Looks up the diary with the given uuid on the IO dispatcher, then opens its editor from the
 * activity back on the caller's context; if no diary matches, nothing opens.
 */
package com.lp.diary.time.lock.feature.sync

import app.diary.adapter.DiaryMultiAdapter
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.database.table.Diary
import app.bridge2.DiaryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenDiaryEditor(private val uuid: String, private val activity: SyncErrorHelpActivity) {
    suspend fun run() {
        val diaryId = withContext(Dispatchers.IO) {
            val dao = AppDatabase.getInstance(LockTimeApplication.Companion.instance!!).diaryDao()
            val diary: Diary? = DiaryRepository.findByUuid(dao, uuid).getOrNull(0)
            diary?.id
        }
        // Only the first match's id is used; an empty lookup result leaves this null.
        if (diaryId != null) {
            DiaryMultiAdapter.openDiaryEditor(
                activity,
                diaryId
            )
        }
    }
}
