/*
 * Holds the state of one WebDAV sync: the backup activity, its switch listener, a main-thread
 * handler, the login callback bound to this session, a status message and the progress dialog. The
 * login callback and its tasks reach these fields through the session.
 */
package com.lp.diary.time.lock.feature.backup;

import android.os.Handler;

import com.lp.common.uimodule.progress.WaitProgressDialogFragment;

public final class WebDavSyncSession {
    public final BackupActivity activity;
    public final BaiduPanAutoBackupSwitchListener listener;
    public final Handler mainHandler;
    public final WebDavLoginCallback loginCallback;
    /**
     * Volatile so that a message written on one thread is seen by readers on another.
     */
    public volatile String statusMessage;
    public WaitProgressDialogFragment progressDialog;

    public WebDavSyncSession(BackupActivity backupActivity, BaiduPanAutoBackupSwitchListener cloudSwitchListener) {
        this.activity = backupActivity;
        this.listener = cloudSwitchListener;
        this.mainHandler = com.blankj.utilcode.util.ThreadUtils.getMainHandler();
        // Created last, after the handler is set. The callback only stores this session and uses
        // its handler when a login result arrives.
        this.loginCallback = new WebDavLoginCallback(this);
    }
}
