package com.lp.diary.time.lock.feature.backup

import androidx.work.impl.model.f
import app.toast.ToastHelper
import app.util6.ErrorReporter
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.data.cloud.CloudDriveManager

/**
 * Login callback of the AliPan sync (AlipanSyncController), like GoogleDriveLoginCallback for Google
 * Drive: a login starts the sync; a failure or an expired authorisation closes the progress dialog
 * and tells the user. The screen's cloud state is refreshed in every case.
 */
class AlipanLoginCallback(private val owner: AlipanSyncController) : CloudDriveManager.CloudDriveCallBack {

    override fun onLoginSuccess() {
        AlipanSyncController.startSyncAndShowDialog(owner)
        owner.activity.refreshCloudState()
    }

    override fun onLoginFail(exception: Exception) {
        ErrorReporter.getInstance().uploadError(exception)
        dismissProgress()
        ToastHelper.showError(f.k(R.string.backup_alipan_check_wrong), false)
        owner.activity.refreshCloudState()
    }

    override fun onNeedReAuth() {
        dismissProgress()
        ToastHelper.showInfo(f.k(R.string.on_alipan_expire), false)
        owner.activity.refreshCloudState()
    }

    private fun dismissProgress() {
        owner.handler.post {
            owner.progressDialog?.dismissAllowingStateLoss()
            owner.progressDialog = null
        }
    }
}
