/*
 * Gates cloud backup on login and notification permission. ensureLoggedIn reads the login flag
 * from ErrorReporter; when the flag is unset, it shows an info toast and calls
 * jump2LoginOrLoginManagement. startCloudBackup stops there on false. Otherwise it wraps the
 * backup in a DispatchingAction that runs directly, or through the permission dialog on API 33+.
 * The controller also holds the BackupActivity, a main-thread Handler and a
 * BaiduDriveLoginCallback bound to itself.
 */
package com.lp.diary.time.lock.feature.backup;

import android.os.Build;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import com.lp.common.uimodule.progress.WaitProgressDialogFragment;
import com.lp.diary.time.lock.data.cloud.CloudSwitchTask;
import com.lp.diary.time.lock.feature.dialog.AppDialogs;
import app.teltador.DispatchingAction;
import app.diary.util.DiaryHelper;
import app.util6.ErrorReporter;
import app.toast.ToastHelper;

/**
 * 云备份控制器：登录检查与云备份入口。
 */
public final class BaiduDriveSyncController {

    /**
     * Starts null because the constructor leaves it unset.
     */
    public WaitProgressDialogFragment progressDialog;
    public final BackupActivity activity;
    public final GoogleDriveAutoBackupSwitchListener switchListener;
    public final Handler handler;
    public final BaiduDriveLoginCallback callback;

    public BaiduDriveSyncController(BackupActivity activity, GoogleDriveAutoBackupSwitchListener switchListener) {
        this.activity = activity;
        this.switchListener = switchListener;
        this.handler = com.blankj.utilcode.util.ThreadUtils.getMainHandler();
        this.callback = new BaiduDriveLoginCallback(this);
    }

    /**
     * Static, so BaiduPanAutoBackupSwitchListener can call it without a controller. True means
     * logged in and nothing else happens. False means the toast and login jump have already run
     * and the caller should stop.
     */
    public static boolean ensureLoggedIn(AppCompatActivity activity) {
        if (ErrorReporter.getInstance().hadLogin()) {
            return true;
        }
        ToastHelper.showInfo(androidx.work.impl.model.f.k(2131951741), false);
        ErrorReporter.getInstance().jump2LoginOrLoginManagement(activity);
        return false;
    }

    public final void postOnHandler() {
        // Posts UpgradeNoticeTask with kind 0 to the main handler, so it runs on the UI thread
        // after this method returns.
        handler.post(new UpgradeNoticeTask(this, 0));
    }

    public final void startCloudBackup(AppCompatActivity activity) {
        // Login is checked first, so a logged-out user gets the login jump and never the
        // notification prompt.
        if (!ensureLoggedIn(activity)) {
            return;
        }
        DispatchingAction action = new DispatchingAction(this, 9, activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!DiaryHelper.areAllPermissionsGranted(activity, kotlin.collections.CollectionsKt.listOf(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}))) {
                // The dialog receives the same action wrapped in CloudSwitchTask. Returning here
                // keeps the action from also running below.
                AppDialogs.instance.requestNotificationPermission(activity, new CloudSwitchTask(3, action));
                return;
            }
        }
        action.invoke();
    }
}
