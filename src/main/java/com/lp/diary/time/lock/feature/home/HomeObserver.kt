/*
 * One observer class serves three feeds, chosen by the branch given at construction. Branch 0
 * handles cloud login failure events, 1 handles re-authorization requests, and any other value
 * handles cloud tip values. Each branch reads and updates HomeViewModel fields. The value must
 * have the type its branch casts to, or the cast throws.
 */
package com.lp.diary.time.lock.feature.home

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.work.impl.model.f
import com.lp.common.cloud.data.alipan.GarroFenTemporaryAuthCheckException
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.data.cloud.CloudLoginFailureEvent
import com.lp.diary.time.lock.feature.chart.ActionDispatcher
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DialogActionHandler
import com.lp.diary.time.lock.feature.dialog.DialogButton
import com.lp.diary.time.lock.feature.dialog.GlassAlertDialog
import app.dialog2.SingletonFactory
import app.diary.dispatch.LambdaDispatcher
import app.guide.GuideManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.teltador.DispatchingAction
import app.toast.ToastHelper

class HomeObserver(
    private val viewModel: HomeViewModel,
    private val activity: AppCompatActivity,
    private val branch: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (branch) {
            0 -> {
                val event = value as CloudLoginFailureEvent
                // Only an ALIPAN failure whose consume() returns true is handled, so an event
                // whose consume() returns false is ignored.
                if (event.consume() && event.driveType == DriveType.ALIPAN) {
                    val exception = event.exception
                    if (exception is GarroFenTemporaryAuthCheckException) {
                        // Resetting lastCheckTime to 0 and passing the exception on ends this
                        // branch without the generic error toast.
                        viewModel.lastCheckTime = 0L
                        com.google.firebase.b_2.n(-900, exception, viewModel.handler, activity)
                        return
                    }
                    ToastHelper.showError(f.k(R.string.backup_alipan_check_wrong), false)
                }
                return
            }
            1 -> {
                // Zero or negative values are ignored. A positive value marks the sync tip as
                // shown and removes the sync bar before any dialog is considered.
                if ((value as Long) <= 0) return
                viewModel.syncTipShown = true
                viewModel.syncBar?.detach()
                viewModel.syncBar = null
                // Requests within 5000 ms of the last dialog are dropped, and abs makes a clock
                // moved backwards count too. For example, two requests 3 s apart show one dialog.
                if (Math.abs(viewModel.lastShowTime - System.currentTimeMillis()) < 5000) {
                    Log.d("MainPageViewModel", Thread.currentThread().name + ":notifyNeedReAuthLiveData: 阻止授权弹窗")
                    return
                }
                Log.d("MainPageViewModel", Thread.currentThread().name + ":notifyNeedReAuthLiveData: 去弹授权弹窗")
                // Set before the drive type is read, so a missing drive type still starts the 5 s
                // quiet window.
                viewModel.lastShowTime = System.currentTimeMillis()
                val currentDriveType = CloudDriveManager.getCurrentDriveType() ?: return
                // Branches follow the declaration order of DriveType
                when (currentDriveType.ordinal) {
                    // Ordinal 0 shows nothing. Ordinal 1 checks the drive scope in a new MainScope
                    // coroutine and may prompt for login.
                    0 -> {}
                    1 -> {
                        MainScope().launch { LoginPromptCheck(activity).run() }
                    }
                    // A two-button alert: the confirm button offers re-login, and the other is
                    // labelled with the settings menu text.
                    2 -> {
                        val longClick = DispatchingAction(activity, 17, currentDriveType)
                        val confirmCallback = SingletonFactory(25)
                        val title = activity.getString(R.string.on_alipan_expire)
                        val message = activity.getString(R.string.cloud_tips_need_relogin)
                        val confirmButton = DialogButton(activity.getString(R.string.relogin), onClick = { LambdaDispatcher(19, longClick).invoke(it) })
                        val cancelButton = DialogButton(activity.getString(R.string.txt_menu_setting), onClick = DialogActionHandler<android.app.Dialog, Unit>(confirmCallback))
                        AppDialogs.createAlertDialog(
                            activity,
                            title,
                            message,
                            confirmButton,
                            cancelButton,
                            null,
                            R.drawable.ic_dialog_alert,
                            null,
                            null,
                            GlassAlertDialog.Layout.Prompt,
                            false,
                            0,
                            null,
                            31136
                        )
                    }
                    3 -> {
                        AppDialogs.showLayerDialog(
                            activity,
                            f.k(R.string.google_drive_expired_hint),
                            null,
                            ActionDispatcher(activity, 13, currentDriveType),
                            12
                        )
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                return
            }
            else -> {
                // With the nullable cast, a repeat of the last value, including null twice, is
                // skipped, so the tips sequence runs once per distinct value.
                val mediaCount = value as Long?
                if (viewModel.lastTipTime == mediaCount) return
                viewModel.lastTipTime = mediaCount
                GuideManager.showAccountCloudTipsSeq(activity)
                return
            }
        }
    }
}
