/*
 * Runs one of two main-thread steps for BaiduDriveSyncController. Kind 0 closes and clears the
 * controller's progress dialog. Any other kind shows a fixed server-maintenance notice, but only
 * while the activity is not paused.
 */
package com.lp.diary.time.lock.feature.backup;

import com.lp.common.uimodule.progress.WaitProgressDialogFragment;
import com.lp.diary.time.lock.feature.dialog.AppDialogs;

public final class UpgradeNoticeTask implements Runnable {
    public final int kind;
    public final BaiduDriveSyncController owner;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                WaitProgressDialogFragment dialog = this.owner.progressDialog;
                if (dialog != null) {
                    // dismissAllowingStateLoss does not throw if the activity has already saved
                    // its state.
                    dialog.dismissAllowingStateLoss();
                }
                // Cleared even when no dialog existed, so later code always sees that no progress
                // dialog is showing.
                this.owner.progressDialog = null;
                break;
            default:
                BaiduDriveSyncController controller = this.owner;
                // Skipped while paused, so no notice is shown on an activity that is not in the
                // foreground.
                if (!controller.activity.paused) {
                    AppDialogs.showContentDialog(controller.activity, "当前服务器正在升级维护，请稍后重试", null, null);
                }
                break;
        }
    }

    public UpgradeNoticeTask(BaiduDriveSyncController cloudBackupController, int i) {
        this.kind = i;
        this.owner = cloudBackupController;
    }
}
