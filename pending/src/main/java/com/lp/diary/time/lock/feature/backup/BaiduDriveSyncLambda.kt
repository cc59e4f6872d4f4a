package com.lp.diary.time.lock.feature.backup

import androidx.lifecycle.lifecycleScope
import app.notebook.ActivityAction
import androidx.appcompat.app.AppCompatActivity
import callbacks.SimpleAction
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import app.dialog.DialogActionHandler
import logging.Loger
import app.toast.ToastHelper

suspend fun syncBaiduDrive(
    holder: CloudBackupController,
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
        holder.handler.post(CloudBackupRunnable(holder, 1))
        holder.switchListener.activity.handleUpgradeNotice()
        return
    }

    if (authorized) {
        Loger.vT(
            Thread.currentThread().name,
            ":百度网盘已授权，直接开始同步",
            "CloudDrive"
        )
        // Already authorized: launch the sync from holder.owner and skip the login dialog
        // entirely.
        holder.owner.lifecycleScope.launchWhenCreated(AuthorizedSyncLambda(holder, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
        return
    }

    // Not authorized yet: notify and ask the user to log in
    ToastHelper.show(androidx.work.impl.model.f.k(2131951739), false)
    val confirmAction = ActivityAction(activity, 4)
    val dismissAction = SimpleAction(25)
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
