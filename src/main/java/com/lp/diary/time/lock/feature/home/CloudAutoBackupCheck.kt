/*
 * Performs a one-time WebDAV compatibility check, guarded by the stored flag
 * HAD_CHECK_WEBDAV_UPDATE_1, and otherwise hands off to CloudSyncScheduler for login and sync. If
 * an earlier backup exists and the first-login version is below 51, it posts a timestamp to
 * webDavUpdateLiveData and skips sync for that run.
 */
package com.lp.diary.time.lock.feature.home

import app.dispatch4.AppUtils
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import app.common2.PrefsStore
import app.common.util.ColorResolver
import layout.PreferenceFactory
import app.diary.util2.DiaryUtils

class CloudAutoBackupCheck(
    private val viewModel: HomeViewModel,
    private val activity: HomeActivity,
) {

    suspend operator fun invoke() {
        val webDavUpdate = viewModel.webDavUpdateLiveData
        // 检测是否记录是否已经更新到webdav1版本了
        ColorResolver.ensureInitialized()
        val hadCheck = PrefsStore.getBoolean("HAD_CHECK_WEBDAV_UPDATE_1", false)
        DiaryUtils.logWarning("CloudDrive", "webdavCompatible1 -- hadCheck=$hadCheck")
        var needCompatible1 = false
        if (!hadCheck) {
            // Lazily create the shared preferences store on first use
            if (PrefsStore.instance == null) {
                val context = AppUtils.context
                val store = PrefsStore(17)
                PrefsStore.prefs = PreferenceFactory.open(0, context.applicationContext, context.packageName, "_preferences")
                PrefsStore.instance = store
            }
            // A missing key reads as -1, so a device that never backed up fails the > 0 test.
            val lastBackupTime: Long = PrefsStore.getLong(-1L, "LAST_WEBDAV_BACKUP_TIME")
            DiaryUtils.logWarning("CloudDrive", "startAutoBack -- lastBackupTime=$lastBackupTime")
            if (lastBackupTime > 0) {
                ColorResolver.ensureInitialized()
                val loginVersion = PrefsStore.getInt(-1, "USER_FIRST_LOGIN_VERSION")
                DiaryUtils.logWarning("CloudDrive", "startAutoBack -- loginVersion=$loginVersion")
                // A missing login version reads as -1, which is below 51, so a backup with no
                // recorded version still needs the step.
                if (loginVersion < 51) {
                    // 之前登录过且登录时的版本小于v51时，才需要做兼容操作
                    needCompatible1 = true
                    DiaryUtils.logWarning("CloudDrive", "startAutoBack -- webDavUpdateLiveData.postValue")
                    // postValue is used because this runs on an IO thread.
                    webDavUpdate.postValue(System.currentTimeMillis())
                }
            }
            // 标记已检测是否需要更新到webdav1版本
            ColorResolver.ensureInitialized()
            // Set even when no step was needed, so later runs go straight to sync.
            PrefsStore.putBoolean("HAD_CHECK_WEBDAV_UPDATE_1", true)
        }

        // A later run with the flag already set reaches here with needCompatible1 false.
        if (!needCompatible1) {
            // 如果不需要标记操作时，再尝试启动自动同步
            var controller = CloudSyncScheduler
            controller.ensureLoginAndSync(activity)
        }
    }
}
