/*
 * Decides whether the home screen should show a backup reminder, and how many diaries to report as
 * not backed up. It reads the latest cloud and manual backup times from PrefsStore and takes the
 * newest as the last backup. It then counts diaries with status 1 through a raw Room query and
 * applies age and count thresholds. The query runs synchronously, so callers run check off the
 * main thread.
 */
package com.lp.diary.time.lock.feature.home

import androidx.appcompat.app.AppCompatActivity
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.backup.BackupReminderResult
import com.lp.diary.time.lock.feature.backup.BackupSettings
import app.bridge2.DiaryDaoImpl
import androidx.room.util.query
import app.util6.ErrorReporter
import app.common2.PrefsStore
import app.common.util.ColorResolver
import androidx.room.RoomSQLiteQuery

class BackupReminderCheck(private val activity: AppCompatActivity) {
    suspend fun check(): BackupReminderResult {
        ColorResolver.initPrefsStore()
        // A stored opt-out ends the check before any other reads and reports zero diaries.
        if (PrefsStore.getBoolean("BACKUP_REMINDER_NEVER_SHOW", false)) {
            return BackupReminderResult(false, 0)
        }
        // All three conditions must hold for the reminder to be skipped, so a null auto-backup
        // drive type keeps the check going.
        if (ErrorReporter.getInstance().shouldBypassInit() &&
            NativeLib.checkNetworkLatency() &&
            BackupSettings.getAutoBackupDriveType() != null
        ) {
            return BackupReminderResult(false, 0)
        }

        ColorResolver.initPrefsStore()
        val lastWebdavBackup = PrefsStore.getLong(-1L, "LAST_WEBDAV_BACKUP_TIME")
        ColorResolver.initPrefsStore()
        val lastGoogleDriveBackup = PrefsStore.getLong(-1L, "LAST_GOOGLEDRIVE_BACKUP_TIME")
        ColorResolver.initPrefsStore()
        val lastAlipanBackup = PrefsStore.getLong(-1L, "LAST_ALIPAN_BACKUP_TIME")
        ColorResolver.initPrefsStore()
        val lastBaiduPanBackup = PrefsStore.getLong(-1L, "LAST_BAIDUPAN_BACKUP_TIME")
        val lastCloudBackup = maxOf(lastWebdavBackup, lastGoogleDriveBackup, lastAlipanBackup, lastBaiduPanBackup)

        ColorResolver.initPrefsStore()
        val lastManualExport = PrefsStore.getLong(0L, "LAST_MANUAL_EXPORT_TIME")
        ColorResolver.initPrefsStore()
        val lastManualImport = PrefsStore.getLong(0L, "LAST_MANUAL_IMPORT_TIME")
        // Cloud times default to -1 and manual ones to 0, so with nothing recorded lastAnyBackup
        // stays at or below zero.
        val lastAnyBackup = Math.max(lastCloudBackup, Math.max(lastManualExport, lastManualImport))

        val diaryDao = AppDatabase.getInstance(activity).diaryDao()
        // With no backup ever, every diary with status 1 counts; otherwise only those created
        // after the newest backup time count. In both cases the cursor is closed and the statement
        // released in finally, even if reading fails.
        val unbackedCount = if (lastAnyBackup <= 0L) {
            val daoImpl = diaryDao as DiaryDaoImpl
            val statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM Diary WHERE status = 1", 0)
            val database = daoImpl.database
            database.assertNotSuspendingTransaction()
            val cursor = query(database, statement, false, null)
            try {
                if (cursor.moveToFirst()) cursor.getInt(0) else 0
            } finally {
                cursor.close()
                statement.release()
            }
        } else {
            val daoImpl = diaryDao as DiaryDaoImpl
            val statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM Diary WHERE createTime > ? AND status == 1", 1)
            statement.bindLong(1, lastAnyBackup)
            val database = daoImpl.database
            database.assertNotSuspendingTransaction()
            val cursor = query(database, statement, false, null)
            try {
                if (cursor.moveToFirst()) cursor.getInt(0) else 0
            } finally {
                cursor.close()
                statement.release()
            }
        }

        var shouldShow = false
        if (lastAnyBackup > 0L || unbackedCount < 3) {
            if (lastAnyBackup > 0L) {
                // 86400000 ms is one day, and integer division drops partial days, so 6.9 days
                // counts as 6. A clock set before the backup time gives negative days and no
                // reminder.
                val days = (System.currentTimeMillis() - lastAnyBackup) / 86400000
                // Example: with the last backup 10 days ago, 4 new diaries give no reminder and 5
                // show it. After 30 days, one new diary is enough.
                if (days >= 30L && unbackedCount >= 1 || days >= 7L && unbackedCount >= 5) {
                    shouldShow = true
                }
            }
        } else {
            // Never backed up and at least three diaries written
            shouldShow = true
        }
        return BackupReminderResult(shouldShow, unbackedCount)
    }
}
