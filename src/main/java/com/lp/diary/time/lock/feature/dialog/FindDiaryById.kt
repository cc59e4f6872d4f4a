/*
 * Fetches the diary with this id from the app database, or null.
 */
package com.lp.diary.time.lock.feature.dialog

import app.feature.AppBridge
import com.lp.diary.time.lock.database.table.Diary

internal fun findDiaryById(id: Int): Diary? {
    return AppBridge.getDatabase().diaryDao().queryDiaryIsExit(id)
}
