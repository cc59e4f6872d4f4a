/*
 * Routes one UI callback of the backup screen, chosen by the `which` code fixed at construction,
 * to BackupActivity. Each branch first casts its single argument to the type it expects: a clicked
 * card or view, a timestamp, a theme, an account, an input method or a Boolean. Click branches
 * check checkCloudAvailable, then hand off to the activity's controllers. Observer branches write
 * formatted times into text fields or bring cards, switches and visibility in line with new state.
 * Several branches chain to BackupActionSupplier, or to this class under another code (19 leads to
 * 20), and any unmatched code opens ThirdPartyImportSourceActivity.
 */
package com.lp.diary.time.lock.feature.backup

import app.webdav.WebDAVAccountInfo
import android.content.Intent
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.work.impl.model.f
import app.diary.dispatch.LambdaDispatcher
import app.clouddrive.DriveAccountManager
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.data.cloud.CloudSwitchTask
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupKind
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DiaryDialogHelper.InputMethod
import app.dialog.DialogHelper
import app.diary.util2.DiaryUtils
import app.teltador.DispatchingAction
import app.util.TaskHandler
import china.user.ChinaUserCoreInfo
import policy.ChinaUserPolicy
import app.common.util.ColorResolver
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.toast.ToastHelper
import app.common2.DateTimeHelper
import app.common2.PrefsStore
import app.util5.AppUtils
import app.cloud.WebDavConfigHolder

/**
 * One instance serves exactly one callback, because `which` picks the branch and never changes. An
 * argument of the wrong type for that branch throws ClassCastException at the cast.
 */
class BackupActivityLambda(val activity: BackupActivity, val which: Int) : (Any?) -> Any? {

    /**
     * Every path returns Unit, so callers get nothing back from the result.
     */
    override fun invoke(o: Any?): Any? {
        when (which) {
            0 -> {
                val it = o as MaterialCardView
                // When checkCloudAvailable returns false, the storage permission request and the
                // drive backup behind it never start.
                if (!activity.checkCloudAvailable()) return Unit
                activity.getDriveBackupController().requestStoragePermissionAndRun()
                return Unit
            }
            1 -> {
                val it = o as MaterialCardView
                val manager = DriveAccountManager.getInstance()
                // Built before signOut so that the completion listener and the catch block can
                // both run the same code-10 action.
                val onSignedOut = BackupActionSupplier(activity, 10)
                try {
                    Log.i("CloudDrive", "${Thread.currentThread().name}:signOutOnly -> call signOut")
                    val task = manager.client.signOut()
                    // Once signed out, the cached account is dropped and the UI gets the callback.
                    val listener = com.google.android.gms.tasks.OnCompleteListener<Void> {
                        // The account is cleared before the callback runs, so the code-10 action
                        // already sees no signed-in account.
                        manager.lastAccount = null
                        onSignedOut.invoke()
                    }
                    // register the completion listener (main thread); it runs at once if the task already finished
                    task.addOnCompleteListener(listener)
                } catch (e: Exception) {
                    DiaryUtils.logStackTrace(e, "CloudDrive", "signOutOnly failed")
                    try {
                        // The UI is told sign-out finished even when signOut threw synchronously.
                        // An exception from that callback is swallowed so it cannot escape the
                        // click handler.
                        onSignedOut.invoke()
                    } catch (ignored: Exception) {
                    }
                }
                return Unit
            }
            2 -> {
                val it = o as Long
                // A negative timestamp means no backup is recorded. For example, -1 shows the
                // no-date string, while 0 or more is formatted as a date.
                if (it < 0) {
                    activity.binder.lastBackupTimeText.setText(R.string.last_backup_time_no_date_time)
                } else {
                    // Each update creates a fresh formatter, and codes 5, 9 and 12 do the same.
                    val c = DateTimeHelper.newDateFormat()
                    val s = DateTimeHelper.formatTime(it, c)
                    activity.binder.lastBackupTimeText.setText(s)
                }
                return Unit
            }
            3 -> {
                val it = o as MaterialCardView
                activity.backupController.startBackup()
                return Unit
            }
            4 -> {
                val it = o as MaterialCardView
                if (!activity.checkCloudAvailable()) return Unit
                activity.alipanSyncController.value.requestCloudSync(activity)
                return Unit
            }
            5 -> {
                val it = o as Long
                val c = DateTimeHelper.newDateFormat()
                val s = DateTimeHelper.formatTime(it, c)
                activity.binder.cloudUploadTimeText.setText(s)
                return Unit
            }
            6 -> {
                val it = o as MaterialCardView
                // initialises the lazy WebDAV handler
                activity.webDavLoginHandler.value
                // URL, account and password are each removed from PrefsStore, and each removal is
                // preceded by ColorResolver.instance().
                ColorResolver.instance()
                PrefsStore.removeKey("webdavServerUrl")
                ColorResolver.instance()
                PrefsStore.removeKey("webdavAccount")
                ColorResolver.instance()
                PrefsStore.removeKey("webdavPassword")
                // The cache is cleared synchronously, and then null is posted. postValue delivers
                // on the main thread later, so observers only react after all the WebDAV state
                // above is gone.
                WebDavConfigHolder.cachedConfig = null
                WebDavConfigHolder.configLiveData.postValue(null)
                return Unit
            }
            7 -> {
                val it = o as MaterialCardView
                if (!activity.checkCloudAvailable()) return Unit
                val webDavHandler = activity.webDavLoginHandler.value
                val switchTask = CloudSwitchTask(8, webDavHandler)
                val action = DispatchingAction(webDavHandler, 11, switchTask)
                // With a saved WebDAV config, the chained action (switch task code 8 inside
                // dispatch code 11) runs only through backupController.runAfterCheck. Without a
                // config, it runs at once.
                if (WebDavConfigHolder.getWebDavConfig() != null) {
                    webDavHandler.activity.backupController.runAfterCheck(action)
                } else {
                    action.invoke()
                }
                return Unit
            }
            8 -> {
                val wac = o as WebDAVAccountInfo?
                activity.updateWebDavLoginState(wac != null)
                return Unit
            }
            9 -> {
                val it = o as Long
                val c = DateTimeHelper.newDateFormat()
                val s = DateTimeHelper.formatTime(it, c)
                activity.binder.cloudSyncTimeText.setText(s)
                return Unit
            }
            10 -> {
                val it = o as ThemeColors
                // The theme is applied to all eight backup and provider cards, so every card
                // follows the current theme colours.
                it.applyToCard(activity.binder.localBackupCard)
                it.applyToCard(activity.binder.localRestoreCard)
                it.applyToCard(activity.binder.autoBackupCard)
                it.applyToCard(activity.binder.cloudSettingsCard)
                it.applyToCard(activity.binder.webdavCard)
                it.applyToCard(activity.binder.googleDriveCard)
                it.applyToCard(activity.binder.aliPanCard)
                it.applyToCard(activity.binder.baiduPanCard)
                // The two titles take the subtitle colour, and the subtitle and description text
                // take the outline colour.
                activity.binder.sectionTitleText.setTextColor(it.getSubtitleColor())
                activity.binder.subtitleText.setTextColor(it.getOutlineColor())
                activity.binder.descriptionText.setTextColor(it.getOutlineColor())
                activity.binder.titleText.setTextColor(it.getSubtitleColor())
                return Unit
            }
            11 -> {
                val it = o as MaterialCardView
                if (!activity.checkCloudAvailable()) return Unit
                activity.cloudBackupController.value.startCloudBackup(activity)
                return Unit
            }
            12 -> {
                val it = o as Long
                val c = DateTimeHelper.newDateFormat()
                val s = DateTimeHelper.formatTime(it, c)
                activity.binder.localBackupTimeText.setText(s)
                return Unit
            }
            13 -> {
                val it = o as ChinaUserCoreInfo?
                val restricted = it?.policy is ChinaUserPolicy.PhaseA1
                activity.binder.interceptAutoWebDAV.also { AppUtils.setVisibleOrGone(it, !restricted) }
                activity.binder.interceptAutoGoogleDrive.also { AppUtils.setVisibleOrGone(it, !restricted) }
                activity.binder.interceptAutoALiPan.also { AppUtils.setVisibleOrGone(it, !restricted) }
                activity.binder.interceptAutoBaiduPan.also { AppUtils.setVisibleOrGone(it, !restricted) }
                return Unit
            }
            14 -> {
                val it = o as View
                // Codes 14 to 17 show the same prompt dialog. They differ only in the
                // BackupActionSupplier code handed to it: 5, 3, 4 and 8 respectively.
                AppDialogs.showPromptDialogWithText(6, activity, BackupActionSupplier(activity, 5), null)
                return Unit
            }
            15 -> {
                val it = o as View
                AppDialogs.showPromptDialogWithText(6, activity, BackupActionSupplier(activity, 3), null)
                return Unit
            }
            16 -> {
                val it = o as View
                AppDialogs.showPromptDialogWithText(6, activity, BackupActionSupplier(activity, 4), null)
                return Unit
            }
            17 -> {
                val it = o as View
                AppDialogs.showPromptDialogWithText(6, activity, BackupActionSupplier(activity, 8), null)
                return Unit
            }
            18 -> {
                // The argument is cast but not used, because every switch re-reads its value from
                // BackupSettings.
                val it = o as Long?
                activity.binder.googleDriveAutoBackupSwitch.also { switch ->
                    val enabled = BackupSettings.googleDriveEnabled
                    // setChecked is called only when the state differs, so switches that already
                    // match are left untouched.
                    if (switch.checked != enabled) switch.setChecked(enabled)
                }
                activity.binder.webdavAutoBackupSwitch.also { switch ->
                    val enabled = BackupSettings.webdavEnabled
                    if (switch.checked != enabled) switch.setChecked(enabled)
                }
                activity.binder.aliPanAutoBackupSwitch.also { switch ->
                    val enabled = BackupSettings.alipanEnabled
                    if (switch.checked != enabled) switch.setChecked(enabled)
                }
                activity.binder.baiduPanAutoBackupSwitch.also { switch ->
                    val enabled = BackupSettings.baiduPanEnabled
                    if (switch.checked != enabled) switch.setChecked(enabled)
                }
                // The toast shows only when more than 1000 ms have passed since lastSwitchTime.
                // For example, an update 400 ms after a switch change shows nothing. When several
                // providers are enabled, only the first one in the order checked below gets a
                // message.
                if (System.currentTimeMillis() - activity.lastSwitchTime > 1000) {
                    if (BackupSettings.webdavEnabled) {
                        ToastHelper.showSuccess(f.k(2131951931), false)
                    } else if (BackupSettings.googleDriveEnabled) {
                        ToastHelper.showSuccess(f.k(2131951929), false)
                    } else if (BackupSettings.alipanEnabled) {
                        ToastHelper.showSuccess(f.k(2131951925), false)
                    } else if (BackupSettings.baiduPanEnabled) {
                        ToastHelper.showSuccess(f.k(2131951927), false)
                    }
                }
                return Unit
            }
            19 -> {
                val it = o as InputMethod
                // MBK opens the system document picker for any openable file type, and the result
                // comes back under request code 101. CLOUD_DIR shows an explanatory dialog first.
                if (it == InputMethod.MBK) {
                    Intent().also { intent ->
                        intent.action = "android.intent.action.OPEN_DOCUMENT"
                        intent.addCategory("android.intent.category.OPENABLE")
                        intent.type = "*/*"
                        activity.startActivityForResult(intent, 101)
                    }
                } else if (it == InputMethod.CLOUD_DIR) {
                    val onConfirm = BackupActivityLambda(activity, 20)
                    val intro = f.k(2131953540)
                    val line1 = f.k(2131953541)
                    val line2 = f.k(2131953542)
                    val note = f.k(2131953543)
                    val title = f.k(2131953544)
                    // The message joins the intro, a blank line, the two detail lines, another
                    // blank line and the note.
                    val message = intro + "\n\n" + line1 + "\n" + line2 + "\n\n" + note
                    val positiveText = f.k(2131952029)
                    val baseTheme = ThemeManager.currentTheme() as ThemeColors
                    val accentTheme = ThemeManager.currentTheme() as ThemeColors
                    // Both theme lookups use a plain `as` cast. The negative-button theme below
                    // uses `as?` and falls back to defaultTheme().
                    val positiveColor = baseTheme.adjustColor(accentTheme.getAccentColor())
                    val negativeText = f.k(2131952018)
                    val buttonTheme = (ThemeManager.currentTheme() as? ThemeColors) ?: ThemeManager.defaultTheme()
                    val negativeColor = buttonTheme.getButtonColor()
                    // onConfirm, which is code 20 of this class, is passed to the dialog wrapped
                    // in LambdaDispatcher(21, …).
                    DialogHelper.showCustomDialog(
                        activity, null, null, null, message, title, positiveText, positiveColor,
                        negativeText, negativeColor, null, false, null, false,
                        LambdaDispatcher(21, onConfirm), null, null
                    )
                }
                return Unit
            }
            20 -> {
                // Only a true result continues, so false returns without opening the folder
                // picker, and a null argument fails the cast.
                if (!(o as Boolean)) return Unit
                // Opens the system folder-tree picker with read permission granted, and the result
                // comes back under request code 102.
                Intent("android.intent.action.OPEN_DOCUMENT_TREE").also { i ->
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    activity.startActivityForResult(i, 102)
                }
                return Unit
            }
            21 -> {
                val it = o as ConstraintLayout
                val kind = LocalBackupKind.EXPORT
                val l = BackupActionSupplier(activity, 12)
                // Starts an EXPORT local backup with null as the second argument.
                // BackupActionSupplier code 12 is passed as the callback.
                activity.backupController.runLocalBackup(kind, null, l)
                return Unit
            }
            22 -> {
                val it = o as ConstraintLayout
                // the restore choices: a backup file or a backup folder
                BackupActionSupplier(activity, 13).invoke()
                return Unit
            }
        }
        // Reached for every code not matched above, such as 23 or higher or a negative value. It
        // opens the import-source screen with extras built by W1_2.x from an empty pair list.
        val it = o as ConstraintLayout
        val pairs = arrayOf<Pair<String, Any?>>()
        val bundle = W1_2.x(*pairs)
        val intent = Intent(activity, ThirdPartyImportSourceActivity::class.java).putExtras(bundle)
        activity.startActivity(intent)
        return Unit
    }
}
