/*
 * Handles a diary error by finding the diary's cache file. On the main thread, it then sends an
 * error report with that file, or shows a toast when the file is absent. The file lookup runs on
 * the caller's dispatcher; only the UI steps switch to Main.
 */
package com.lp.diary.time.lock.feature.dialog

import androidx.appcompat.app.AppCompatActivity
import app.diary.sync.LiveAttachments
import cache.DiaryFileLookup
import com.lp.diary.time.lock.database.table.Diary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

internal suspend fun diarySaveCoroutine(diary: Diary, activity: AppCompatActivity, error: Exception, originalHtml: String, fallbackText: String){
    try {
        val diaryUuid = diary.uuid
        // Look up the diary's cache file while holding the attachments lock
        val cacheFile = synchronized(LiveAttachments.instance){
            DiaryFileLookup(2, diaryUuid, false).invoke()
        } as File
        if (cacheFile.exists()) {
            withContext(Dispatchers.Main) {
                sendErrorReport(
                    activity = activity,
                    cacheFile = cacheFile,
                    diary = diary,
                    error = error,
                    originalHtml = originalHtml,
                    fallbackText = fallbackText
                )
            }
        } else {
            withContext(Dispatchers.Main) {
                showToastCoroutine()
            }
        }
    } catch (e2: Exception) {
        // Any exception here ends in errorToastCoroutine on Main, including a failed File cast or
        // one thrown by sendErrorReport outside its own catch.
        withContext(Dispatchers.Main) {
            errorToastCoroutine(e2)
        }
    }
}
