/*
 * Holds home-screen state that outlives the activity: the sync bar, the backup reminder bar,
 * timing fields and a LiveData signalling a WebDAV update. getSyncBar removes any reminder bar
 * before creating a sync bar, and startAutoBackup delegates the cloud check.
 */
package com.lp.diary.time.lock.feature.home

import android.os.Handler
import android.util.Log
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.ThreadUtils
import com.lp.diary.time.lock.feature.backup.BackupReminderBar
import com.lp.diary.time.lock.feature.sync.SyncBar
import app.databinding.HomeBinding
import kotlin.jvm.internal.Ref

class HomeViewModel : ViewModel() {

    var syncBar: SyncBar? = null
    var backupReminderBar: BackupReminderBar? = null
    var statusText: String? = null
    var syncTipShown: Boolean = false
    var lastTipTime: Long? = 0
    var lastShowTime: Long = 0
    var lastCheckTime: Long = 0
    /** When HomeActivity last started the automatic backup check. */
    var lastAutoBackupTime: Long = 0
    /**
     * Receives System.currentTimeMillis() from CloudAutoBackupCheck when compatibility is needed.
     */
    val webDavUpdateLiveData = MutableLiveData<Long>()
    val handler: Handler = ThreadUtils.getMainHandler()

    companion object {
        @JvmStatic
        fun showSyncTips(
            activityRef: Ref.ObjectRef<AppCompatActivity?>,
            self: AppCompatActivity,
            binding: HomeBinding,
            syncBar: SyncBar,
        ) {
            val ctx = activityRef.element ?: return
            // The home activity uses frameTwo; any other activity uses its content root, returning
            // if that root is missing.
            val container: ViewGroup = if (ctx === self) binding.frameTwo else ctx.findViewById<ViewGroup>(android.R.id.content) ?: return
            syncBar.attach(ctx, container, ctx === self)
        }
    }

    fun removeBackupReminderBar(binding: HomeBinding) {
        // Without a recorded reminder bar, containerFrame is left untouched.
        if (backupReminderBar == null) return
        binding.containerFrame.removeAllViews()
        backupReminderBar = null
    }

    fun getSyncBar(activity: AppCompatActivity, binding: HomeBinding): SyncBar {
        // The cached bar is reused, so the activity argument matters only while syncBar is null.
        syncBar?.let { return it }
        if (backupReminderBar != null) {
            Log.i("CloudDrive", Thread.currentThread().name + ":同步状态显示，关闭备份提醒条")
            removeBackupReminderBar(binding)
        }
        val bar = SyncBar(activity)
        syncBar = bar
        return bar
    }

    /** Runs the cloud auto-backup check (WebDAV compatibility, then login and sync). */
    suspend fun startAutoBackup(activity: HomeActivity) {
        AutoBackupCheckLauncher(this, activity).invoke()
    }
}
