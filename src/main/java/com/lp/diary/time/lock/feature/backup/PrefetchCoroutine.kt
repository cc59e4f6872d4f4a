/*
 * Asks the diary DAO for the oldest active summaries with an argument of 5; ExportDiariesCoroutine
 * runs this on the IO dispatcher.
 */
package com.lp.diary.time.lock.feature.backup

import com.lp.diary.time.lock.database.table.Diary
import kotlinx.coroutines.CoroutineScope
import app.feature.AppBridge

class PrefetchCoroutine : suspend (CoroutineScope) -> List<Diary> {
    override suspend fun invoke(scope: CoroutineScope): List<Diary> =
        AppBridge.getDatabase().diaryDao().getOldestActiveSummaries(5)
}
