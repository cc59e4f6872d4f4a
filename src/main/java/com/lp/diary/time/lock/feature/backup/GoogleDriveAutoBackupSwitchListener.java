/*
 * Handles the auto-backup switch for the drive backup. It saves the new value and updates
 * backupProgressState. On enable, it asks the drive controller to request storage permission and
 * run.
 */
package com.lp.diary.time.lock.feature.backup;

import com.lp.common.uimodule.switcher.SwitchButton;

public final class GoogleDriveAutoBackupSwitchListener implements SwitchButton.OnCheckedChangeListener {
    public final BackupActivity activity;

    public GoogleDriveAutoBackupSwitchListener(BackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(SwitchButton switchButton, boolean z) {
        // An unchanged value is only saved again; no state update or backup follows.
        if (z == BackupSettings.googleDriveEnabled) {
            BackupSettings.updateGoogleDriveAutoBackup(z);
            return;
        }
        // No login check here, unlike BaiduPanAutoBackupSwitchListener. Enabling starts a backup only when
        // canStartBackup allows it.
        BackupSettings.updateGoogleDriveAutoBackup(z);
        androidx.camera.core.impl.I_2.x(BackupSettings.backupProgressState);
        // Turning the switch off never starts anything.
        if (z) {
            BackupActivity backupActivity = this.activity;
            if (backupActivity.canStartBackup()) {
                backupActivity.getDriveBackupController().requestStoragePermissionAndRun();
            }
        }
    }
}
