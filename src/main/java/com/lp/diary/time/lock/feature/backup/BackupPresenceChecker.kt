package com.lp.diary.time.lock.feature.backup

import com.lp.diary.time.lock.database.AppDatabase

class BackupPresenceChecker(
    private val activity: ThirdPartyImportSourceActivity,
) {
    /**
     * True when at least one diary is stored. runCatching also catches cancellation, which then
     * reads as true.
     */
    suspend fun run(): Boolean {
        // Assume diaries exist when the count cannot be read
        return runCatching {
            val diaryCount = AppDatabase.getInstance(activity).diaryDao().getDiaryCount()
            diaryCount > 0
        }.getOrDefault(true)
    }
}
