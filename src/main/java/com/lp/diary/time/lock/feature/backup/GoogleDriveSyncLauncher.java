/*
 * Starts a cloud drive sync from the backup activity, first asking for the notification permission
 * where needed. It holds the activity, a progress reporter and a login callback bound to itself.
 * The static helpers post progress display to the main thread and launch the enqueueing coroutine.
 */
package com.lp.diary.time.lock.feature.backup;

import android.os.Build;
import android.os.Handler;

import java.util.List;

import com.lp.common.uimodule.progress.WaitProgressDialogFragment;
import com.lp.diary.time.lock.data.cloud.CloudSwitchTask;
import com.lp.diary.time.lock.feature.dialog.AppDialogs;
import layout.PreferenceFactory;
import app.diary.util.DiaryHelper;

/**
 * 云盘同步与权限申请封装。
 */
public final class GoogleDriveSyncLauncher {

    public final BackupActivity activity;
    public final BackupProgressReporter progressReporter;
    public final GoogleDriveLoginCallback syncCallback;
    public WaitProgressDialogFragment progressDialog;
    /**
     * Main-thread handler, so work posted through it runs on the UI thread whatever thread posts
     * it.
     */
    public final Handler handler = com.blankj.utilcode.util.ThreadUtils.getMainHandler();

    public GoogleDriveSyncLauncher(BackupActivity activity, BackupProgressReporter progressReporter) {
        this.activity = activity;
        this.progressReporter = progressReporter;
        this.syncCallback = new GoogleDriveLoginCallback(this);
    }

    public final void requestStoragePermissionAndRun() {
        CloudSyncAction action = new CloudSyncAction(this, 0);
        BackupActivity activity = this.activity;
        boolean needRequest = false;
        // The notification permission is requested at runtime only from API 33; on older versions
        // needRequest stays false and the action runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            List permissions = kotlin.collections.CollectionsKt.listOf(new String[]{android.Manifest.permission.POST_NOTIFICATIONS});
            needRequest = !DiaryHelper.areAllPermissionsGranted(activity, permissions);
        }
        if (needRequest) {
            // When not granted, the action is handed to the permission dialog wrapped in a task
            // instead of running here.
            AppDialogs.instance.requestNotificationPermission(activity,
                    new CloudSwitchTask(5, action));
            return;
        }
        action.invoke();
    }

    public static final void postShowProgress(GoogleDriveSyncLauncher launcher) {
        launcher.handler.post(new com.airbnb.lottie.k_2(10, launcher));
    }

    /**
     * Logs the calling thread's name under the CloudDrive tag before starting the coroutine that
     * enqueues the sync.
     */
    public static final void startSyncAndShowDialog(GoogleDriveSyncLauncher launcher) {
        PreferenceFactory.log(Thread.currentThread().getName(), ":startSyncAndShowDialog", "CloudDrive");
        // launchWhenCreated holds the coroutine until the activity is at least CREATED, and the
        // lifecycle scope cancels it when the activity is destroyed.
        androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(launcher.activity).launchWhenCreated(
                new GoogleDriveEnqueueSyncCoroutine(launcher));
    }
}
