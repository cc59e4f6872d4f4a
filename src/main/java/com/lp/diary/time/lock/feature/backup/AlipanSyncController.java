/*
 * Starts and guards cloud sync from the backup screen, holding the BackupActivity, a main-thread
 * Handler and an AlipanLoginCallback bound to this controller. requestCloudSync wraps the sync
 * start in a DispatchingAction that either runs at once or waits on the notification-permission
 * dialog. startSyncAndShowDialog launches AlipanEnqueueSyncCoroutine in the activity's lifecycle
 * scope, and postShowDialog queues a task on the main handler.
 */
package com.lp.diary.time.lock.feature.backup;

import android.os.Build;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import com.lp.common.uimodule.progress.WaitProgressDialogFragment;
import com.lp.diary.time.lock.data.cloud.CloudSwitchTask;
import com.lp.diary.time.lock.feature.dialog.AppDialogs;
import app.teltador.DispatchingAction;
import layout.PreferenceFactory;
import app.diary.util.DiaryHelper;

public final class AlipanSyncController {

    /**
     * The constructor does not set it, so it is null until something assigns it.
     */
    public WaitProgressDialogFragment progressDialog;
    public final BackupActivity activity;
    public final BaiduPanAutoBackupSwitchListener switchListener;
    /**
     * ThreadUtils.getMainHandler gives a Handler on the main looper, so anything posted here runs
     * on the UI thread.
     */
    public final Handler handler;
    /**
     * Built with this controller, so login results reach the instance that holds the activity.
     */
    public final AlipanLoginCallback callback;

    public AlipanSyncController(BackupActivity activity, BaiduPanAutoBackupSwitchListener switchListener) {
        this.activity = activity;
        this.switchListener = switchListener;
        this.handler = com.blankj.utilcode.util.ThreadUtils.getMainHandler();
        this.callback = new AlipanLoginCallback(this);
    }

    public static final void postShowDialog(AlipanSyncController controller) {
        // The posted task runs later on the main thread, not inside this call.
        controller.handler.post(new com.airbnb.lottie.k_2(7, controller));
    }

    public static final void startSyncAndShowDialog(AlipanSyncController controller) {
        PreferenceFactory.v(Thread.currentThread().getName(), ":startSyncAndShowDialog", "CloudDrive");
        // launchWhenCreated holds the coroutine until the activity is at least CREATED, and the
        // lifecycle scope cancels it when the activity is destroyed.
        androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(controller.activity).launchWhenCreated(new AlipanEnqueueSyncCoroutine(controller));
    }

    /**
     * There is no login check here, unlike BaiduDriveSyncController.startCloudBackup. On API 33+ with
     * a missing notification permission, the action runs only through the permission dialog.
     */
    public final void requestCloudSync(AppCompatActivity activity) {
        DispatchingAction action = new DispatchingAction(this, 7, activity);
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices go
        // straight to invoke.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!DiaryHelper.areAllPermissionsGranted(activity, kotlin.collections.CollectionsKt.listOf(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}))) {
                AppDialogs.instance.requestNotificationPermission(activity, new CloudSwitchTask(1, action));
                return;
            }
        }
        action.invoke();
    }
}
