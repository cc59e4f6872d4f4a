/*
 * Handles the results of a cloud drive login for a BaiduDriveSyncController, using its activity
 * and handler. A success enqueues a sync once the activity is at least created. A failure either
 * posts an upgrade notice or reports the error and shows a toast. Each login result refreshes the
 * activity's cloud state.
 */
package com.lp.diary.time.lock.feature.backup

import androidx.lifecycle.lifecycleScope
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import app.util6.ErrorReporter
import app.toast.ToastHelper

class BaiduDriveLoginCallback(private val owner: BaiduDriveSyncController) :
    CloudDriveManager.CloudDriveCallBack {

    override fun onLoginSuccess() {
        // launchWhenCreated holds the enqueue until the lifecycle reaches CREATED, while the
        // refresh below runs at once.
        owner.activity.lifecycleScope.launchWhenCreated {
            // the same sync of everything that a Google Drive login starts (CloudSyncAction 1)
            CloudSyncScheduler.enqueueSyncWork(0, arrayOf(), java.util.UUID.randomUUID().toString())
        }
        owner.activity.refreshCloudState()
    }

    override fun onLoginFail(e: Exception) {
        // A message equal to this one fixed string takes the notice path and is never sent to
        // ErrorReporter.
        val isUpgrading = e?.message ==
            "\u5f53\u524d\u670d\u52a1\u5668\u6b63\u5728\u5347\u7ea7\u7ef4\u62a4\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
        if (isUpgrading) {
            owner.postOnHandler()
            owner.handler.post(UpgradeNoticeTask(owner, 1))
            owner.activity.refreshCloudState()
            return
        }
        if (e != null) {
            ErrorReporter.getInstance().uploadError(e)
        }
        owner.postOnHandler()
        ToastHelper.show(androidx.work.impl.model.f.k(2131951936), false)
        owner.activity.refreshCloudState()
    }

    override fun onNeedReAuth() {
        owner.postOnHandler()
        // the drive is shown as disconnected until the user logs in again
        android.os.Handler(android.os.Looper.getMainLooper()).post(BackupActivityRunnable(owner.activity, 0))
    }
}
