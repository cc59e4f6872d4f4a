/*
 * Routes login results back into a GoogleDriveSyncLauncher. Failure reports the exception, calls
 * postShowProgress and shows an error toast. Success starts sync with its dialog, and a re-auth
 * request launches DriveReauthRequester. Failure and success both end by refreshing the activity's
 * cloud state.
 */
package com.lp.diary.time.lock.feature.backup;

import com.lp.diary.time.lock.data.cloud.CloudDriveManager;
import app.util6.ErrorReporter;
import app.toast.ToastHelper;

/**
 * Login callback of the cloud drive sync flow.
 */
public final class GoogleDriveLoginCallback implements CloudDriveManager.CloudDriveCallBack {
    public final GoogleDriveSyncLauncher owner;

    public GoogleDriveLoginCallback(GoogleDriveSyncLauncher owner) {
        this.owner = owner;
    }

    @Override
    public final void onLoginFail(Exception exc) {
        // 错误上报
        if (exc != null) {
            ErrorReporter.getInstance().uploadError(exc);
        }
        GoogleDriveSyncLauncher.postShowProgress(owner);
        // 错误提醒
        ToastHelper.showError(androidx.work.impl.model.f.k(2131951938), false);
        owner.progressReporter.activity.refreshCloudState();
    }

    @Override
    public final void onLoginSuccess() {
        GoogleDriveSyncLauncher.startSyncAndShowDialog(owner);
        owner.progressReporter.activity.refreshCloudState();
    }

    @Override
    public final void onNeedReAuth() {
        GoogleDriveSyncLauncher.postShowProgress(owner);
        // Runs in a fresh MainScope tied to no lifecycle; unlike the other two callbacks, this one
        // does not refresh the cloud state.
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.MainScope(), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new DriveReauthRequester(owner.progressReporter.activity));
    }
}
