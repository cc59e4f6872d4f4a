/*
 * Reacts to the auto-backup switch for BaiduDriveSyncController. An unchanged value is only saved
 * again, and turning the switch on requires login. A successful enable saves the setting, updates
 * backupProgressState and starts a cloud backup when the activity allows one.
 */
package com.lp.diary.time.lock.feature.backup;

import com.lp.common.uimodule.switcher.SwitchButton;

public final class BaiduPanAutoBackupSwitchListener implements SwitchButton.OnCheckedChangeListener {
    public final BackupActivity activity;

    public BaiduPanAutoBackupSwitchListener(BackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(SwitchButton switchButton, boolean z) {
        // Matching the stored flag means no change, so it saves again and skips the login check,
        // the state update and the backup.
        if (z == BackupSettings.baiduPanEnabled) {
            BackupSettings.updateBaiduPanAutoBackup(z);
            return;
        }
        final BackupActivity activity = this.activity;
        kotlin.Lazy lazyController = activity.cloudBackupController;
        if (z) {
            // Resolves the lazy controller before the static login check.
            ((BaiduDriveSyncController) lazyController.getValue()).getClass();
            // On a failed login the switch is set back to off and false is saved, so the setting
            // does not stay on while logged out.
            if (!BaiduDriveSyncController.ensureLoggedIn(activity)) {
                if (switchButton != null) {
                    switchButton.setChecked(false);
                }
                BackupSettings.updateBaiduPanAutoBackup(false);
                androidx.camera.core.impl.I_2.x(BackupSettings.backupProgressState);
                return;
            }
        }
        BackupSettings.updateBaiduPanAutoBackup(z);
        androidx.camera.core.impl.I_2.x(BackupSettings.backupProgressState);
        if (z) {
            // Only enabling can start a backup; turning the switch off just saves and updates
            // state.
            if (activity.canStartBackup()) {
                ((BaiduDriveSyncController) lazyController.getValue()).startCloudBackup(activity);
            }
        }
    }
}
