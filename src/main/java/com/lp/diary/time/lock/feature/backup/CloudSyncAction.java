/*
 * Runs one of three cloud steps for a GoogleDriveSyncLauncher, chosen by kind. Kind 0 launches
 * GoogleDriveSyncStarter. Kind 1 enqueues sync work through CloudSyncScheduler and hands the work
 * name to the launcher's handler. Any other value logs and launches GoogleDriveLoginCoroutine.
 */
package com.lp.diary.time.lock.feature.backup;

import android.util.Log;
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler;
import layout.PreferenceFactory;
import app.util.Helpers;

public final class CloudSyncAction implements kotlin.jvm.functions.Function0 {
    /**
     * 0 starts sync and 1 enqueues work; any other value, for example 2 or -1, takes the login
     * branch.
     */
    public final int kind;
    public final GoogleDriveSyncLauncher cloudHandler;

    public CloudSyncAction(GoogleDriveSyncLauncher cloudHandler, int kind) {
        this.kind = kind;
        this.cloudHandler = cloudHandler;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                GoogleDriveSyncLauncher cloudSyncHandler = cloudHandler;
                // MainScope() makes a new scope on each call, tied to no lifecycle, so the
                // coroutine is not cancelled with a screen. This branch returns the Job rather
                // than Unit.
                return kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.MainScope(), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new GoogleDriveSyncStarter(cloudSyncHandler));
            case 1:
                String randomTag = Helpers.randomUuid("toString(...)");
                String currentThread = Thread.currentThread().getName();
                StringBuilder sb = new StringBuilder();
                sb.append(":📞 [任务调度] syncAll() 被调用");
                PreferenceFactory.v(currentThread, sb.toString(), "CloudDrive");
                String workName = CloudSyncScheduler.INSTANCE.enqueueSyncWork(0, new String[0], randomTag);
                // A null work name skips the post; either way the branch returns Unit.
                if (workName != null) {
                    GoogleDriveSyncLauncher cloudSyncHandler2 = cloudHandler;
                    // Posted to the launcher's handler, so the follow-up with the work name runs
                    // on that handler's thread, not the caller's.
                    cloudSyncHandler2.handler.post(new androidx.camera.core.impl.G_2(cloudSyncHandler2, 20, workName));
                }
                return kotlin.Unit.INSTANCE;
            default:
                Thread currentThread2 = Thread.currentThread();
                Log.i("CloudDrive", currentThread2.getName() + ":未授权登录过，去请求登录授权");
                GoogleDriveSyncLauncher cloudSyncHandler3 = cloudHandler;
                // The log notes that login was never authorized; the login coroutine runs in its
                // own fresh MainScope, as in case 0.
                kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.MainScope(), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new GoogleDriveLoginCoroutine(cloudSyncHandler3));
                return kotlin.Unit.INSTANCE;
        }
    }
}
