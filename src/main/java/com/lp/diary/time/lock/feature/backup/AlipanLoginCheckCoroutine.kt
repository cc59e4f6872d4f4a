/*
 * Registers the sync controller's callback with CloudDriveManager, switches to the ALIPAN drive
 * and then asks asynchronously whether login and authorization are already in place. If they are,
 * it hands the controller to AlipanSyncController to start the sync and show its dialog. If not,
 * it shows a toast and an option dialog whose two buttons are wrapped in DialogActionHandler
 * instances. Either account exception or a temporary auth-check failure ends the flow early, after
 * refreshing the host activity's cloud state. The listener setup and the drive switch always run
 * before the auth check.
 */
package com.lp.diary.time.lock.feature.backup

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.work.impl.model.f
import app.dialog.DialogActionHandler
import app.dialog2.SingletonFactory
import app.util6.ErrorReporter
import app.notebook.ActivityAction
import app.toast.ToastHelper
import com.lp.common.cloud.data.alipan.GarroFenDiaryAccountReloginRequiredException
import com.lp.common.cloud.data.alipan.GarroFenDiaryAccountRequiredException
import com.lp.common.cloud.data.alipan.GarroFenTemporaryAuthCheckException
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.feature.dialog.AppDialogs

class AlipanLoginCheckCoroutine(
    private val flow: AlipanSyncController,
    private val activity: AppCompatActivity,
) {

    suspend operator fun invoke() {
        // Registered first, so the callback is attached before the drive switch and the auth check
        // run.
        CloudDriveManager.setupListener(flow.callback)
        // switch the drive
        CloudDriveManager.change2NewDrive(DriveType.ALIPAN)

        // The result is declared outside the try so that both catch branches can return, and it is
        // definitely assigned only on the success path.
        val hadLoginAndAuth: Boolean
        try {
            hadLoginAndAuth = CloudDriveManager.hadLoginAndAuthAsync(activity)
        } catch (e: GarroFenDiaryAccountRequiredException) {
            // tell the user which account problem occurred and stop syncing
            val appName = activity.getString(activity.applicationInfo.labelRes)
            // The relogin exception is a subtype caught by this same branch, so it gets the
            // invalid-token tip; any other account-required exception gets the no-account tip.
            val tipRes =
                if (e is GarroFenDiaryAccountReloginRequiredException) {
                    R.string.alipa_tips_einvalidtoken
                } else {
                    R.string.alipan_no_account_tips
                }
            // The tip text is formatted with the app's own label, read from its application info.
            ToastHelper.showInfo(activity.getString(tipRes, appName), false)
            ErrorReporter.getInstance().jump2LoginOrLoginManagement(activity)
            // The cloud state is refreshed so the UI drops any pending sync state, even though no
            // sync started.
            flow.switchListener.activity.refreshCloudState()
            return
        } catch (e: GarroFenTemporaryAuthCheckException) {
            // the auth state could not be confirmed: log and report it, then stop syncing
            val content = "阿里云盘授权状态暂时无法确认: " + e.message
            Log.w("CloudDrive", Thread.currentThread().name + ":" + content + " localizedMessage:null")
            com.google.firebase.b_2.n(-900, e, flow.handler, activity)
            // This refresh matches the account branch, so both early exits leave the UI in the
            // same state.
            flow.switchListener.activity.refreshCloudState()
            return
        }

        if (hadLoginAndAuth) {
            Log.i("CloudDrive", Thread.currentThread().name + ":已经授权登录过，直接开始同步")
            AlipanSyncController.startSyncAndShowDialog(flow)
        } else {
            ToastHelper.showInfo(f.k(R.string.alipana_auth_noauth_ask_login), false)
            val okListener = ActivityAction(activity, 3)

            val cancelListener = SingletonFactory(25)

            AppDialogs.showOptionDialog(
                activity,
                R.drawable.ic_alert_garrofen,
                f.k(R.string.alipan_backurp_drive_choice),
                f.k(R.string.alipan_need_auth_as_diary_account),
                false,
                DialogActionHandler(7, okListener),
                DialogActionHandler(8, cancelListener),
            )
        }
    }
}
