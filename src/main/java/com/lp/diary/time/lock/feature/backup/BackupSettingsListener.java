/*
 * Handles the WebDAV auto-backup switch and relays export progress to the backup activity. A new
 * switch value is saved. Turning it on with the cloud ready builds an action from the activity's
 * WebDAV session, which runs after the backup controller's check when a WebDAV configuration is
 * stored and is invoked at once otherwise. Progress values drive the activity's export progress
 * controller.
 */
package com.lp.diary.time.lock.feature.backup;

import app.teltador.DispatchingAction;
import com.lp.common.uimodule.switcher.SwitchButton;
import com.lp.diary.time.lock.data.cloud.CloudSwitchTask;
import app.progress2.ProgressDetail;
import app.progress2.ProgressListener;
import app.dialog2.ProgressTask;
import app.cloud.WebDavConfigHolder;

public final class BackupSettingsListener implements ProgressListener, SwitchButton.OnCheckedChangeListener {
    public final BackupActivity activity;

    public BackupSettingsListener(BackupActivity backupActivity) {
        this.activity = backupActivity;
    }

    @Override
    public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
        // A switch value equal to the stored flag skips the sync path and is only saved again.
        if (isChecked != BackupSettings.webdavEnabled) {
            BackupSettings.updateWebdavAutoBackup(isChecked);
            androidx.camera.core.impl.I_2.x(BackupSettings.backupProgressState);
            if (isChecked) {
                BackupActivity activity = this.activity;
                if (activity.isCloudReady()) {
                    WebDavSyncSession backupSession = activity.getWebDavLoginHandler().getValue();
                    CloudSwitchTask task = new CloudSwitchTask(8, backupSession);
                    DispatchingAction action = new DispatchingAction(backupSession, 11, task);
                    // Both branches run the same action; only the presence of a stored
                    // configuration decides whether it waits for the controller's check first.
                    if (WebDavConfigHolder.INSTANCE.getWebDavConfig() != null) {
                        backupSession.activity.backupController.runAfterCheck(action);
                        return;
                    } else {
                        action.invoke();
                        return;
                    }
                }
                return;
            }
            return;
        }
        BackupSettings.updateWebdavAutoBackup(isChecked);
    }

    @Override // app.progress2.ProgressListener
    public void onProgressDetail(float progress, ProgressDetail progressDetail) {
        // The detail object is dropped; only the fraction is used.
        onProgress(progress);
    }

    @Override // app.progress2.ProgressListener
    public void onProgress(float progress) {
        BackupActivity activity = this.activity;

        // Negative and complete values both call showProgressLater, and only values from 0 up to
        // but not including 1 post a ProgressTask; for example -1 and 1.0 take the early returns
        // while 0.4 is posted to the main handler.
        if (progress < 0.0F) {
            ExportProgressController controller;
            if ((controller = activity.exportProgress) != null) {
                controller.showProgressLater();
                return;
            }
            return;
        }

        if (progress >= 1.0F) {
            ExportProgressController controller;
            if ((controller = activity.exportProgress) != null) {
                controller.showProgressLater();
                return;
            }
            return;
        }

        ExportProgressController controller;
        if ((controller = activity.exportProgress) != null) {
            ProgressTask task = new ProgressTask(controller, progress, 1);
            controller.mainHandler.post(task);
        }
    }

}
