/*
 * Relays WebDAV login results for one WebDavSyncSession. Both outcomes post a BackupSyncTask to
 * the session's main handler, with kind 1 on success and kind 0 on failure. A failure also reports
 * any exception and shows an error toast, and a re-auth request does nothing.
 */
package com.lp.diary.time.lock.feature.backup;

import app.toast.ToastHelper;
import app.util6.ErrorReporter;
import com.lp.diary.time.lock.data.cloud.CloudDriveManager;

public final class WebDavLoginCallback implements CloudDriveManager.CloudDriveCallBack {
    public final WebDavSyncSession owner;

    public WebDavLoginCallback(WebDavSyncSession backupSession) {
        this.owner = backupSession;
    }

    @Override
    public final void onLoginSuccess() {
        WebDavSyncSession backupSession = this.owner;
        // Posting moves the follow-up onto the main thread, whichever thread delivered the
        // callback.
        backupSession.mainHandler.post(new BackupSyncTask(backupSession, 1));
    }

    @Override
    public final void onLoginFail(Exception e) {
        // The failure may arrive with no exception, and only a real exception is reported.
        if (e != null) {
            ErrorReporter.getInstance().uploadError(e);
        }
        WebDavSyncSession backupSession = this.owner;
        backupSession.mainHandler.post(new BackupSyncTask(backupSession, 0));
        ToastHelper.showError(androidx.work.impl.model.f.k(2131954000), false);
    }

    @Override
    public final void onNeedReAuth() {
    }
}
