package com.lp.diary.time.lock.feature.backup

import androidx.lifecycle.lifecycleScope
import app.notebook.ActivityAction
import androidx.appcompat.app.AppCompatActivity
import app.dialog2.SingletonFactory
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import app.dialog.DialogActionHandler
import layout.PreferenceFactory
import app.toast.ToastHelper

suspend fun syncBaiduDrive(
    holder: BaiduDriveSyncController,
    activity: AppCompatActivity,
) {
    // Attach the listener before switching drive so callbacks raised by the switch or the auth
    // check reach holder.callback.
    CloudDriveManager.setupListener(holder.callback)
    CloudDriveManager.change2NewDrive(DriveType.BAIDUPAN)
    val authorized = try {
        CloudDriveManager.hadLoginAndAuthAsync(activity)
    } catch (exception: Exception) {
        // Only the server maintenance error is handled here; anything else propagates
        if (exception.message != "当前服务器正在升级维护，请稍后重试") throw exception

        // On maintenance, hand off to the backup runnable and show the upgrade notice instead of
        // the login prompt.
        holder.postOnHandler()
        holder.handler.post(UpgradeNoticeTask(holder, 1))
        holder.activity.refreshCloudState()
        return
    }

    if (authorized) {
        PreferenceFactory.v(
            Thread.currentThread().name,
            ":百度网盘已授权，直接开始同步",
            "CloudDrive"
        )
        // Already authorized: go on as after a login (the login callback starts the sync) and
        // skip the login dialog entirely.
        holder.callback.onLoginSuccess()
        return
    }

    // Not authorized yet: notify and ask the user to log in
    ToastHelper.show(androidx.work.impl.model.f.k(2131951739), false)
    val confirmAction = ActivityAction(activity, 4)
    val dismissAction = SingletonFactory(25)
    AppDialogs.showConfirmDialog(
        activity,
        2131231142,
        androidx.work.impl.model.f.k(2131952517),
        androidx.work.impl.model.f.k(2131952516),
        false,
        DialogActionHandler(7, confirmAction),
        DialogActionHandler(8, dismissAction)
    )
}
