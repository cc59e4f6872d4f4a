/*
 * Reacts to the Alipan auto-backup switch and to page start. A switch change that differs from the
 * stored setting saves it. If the switch is turned on and the cloud is ready, it also asks the
 * activity's Alipan controller to sync. Page start closes the backup activity.
 */
package com.lp.diary.time.lock.feature.backup;

import app.callback2.PageLifecycleListener;
import com.lp.common.uimodule.switcher.SwitchButton;

public final class BackupFinishListener implements SwitchButton.OnCheckedChangeListener, PageLifecycleListener {
    public final BackupActivity activity;

    public BackupFinishListener(BackupActivity backupActivity) {
        this.activity = backupActivity;
    }

    @Override
    public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
        // Only a real change triggers the extra work; a value equal to the stored flag is still
        // saved below but starts no sync.
        if (isChecked != BackupSettings.alipanEnabled) {
            BackupSettings.updateAlipanAutoBackup(isChecked);
            androidx.camera.core.impl.I_2.x(BackupSettings.backupProgressState);
            if (isChecked) {
                BackupActivity activity = this.activity;
                if (activity.isCloudReady()) {
                    ((AlipanSyncController) activity.alipanSyncController.getValue()).requestCloudSync(activity);
                    return;
                }
                return;
            }
            return;
        }
        BackupSettings.updateAlipanAutoBackup(isChecked);
    }

    @Override // app.callback2.PageLifecycleListener
    public void onStart() {
        this.activity.finish();
    }

    @Override // app.callback2.PageLifecycleListener
    public void onStop() {
    }
}
