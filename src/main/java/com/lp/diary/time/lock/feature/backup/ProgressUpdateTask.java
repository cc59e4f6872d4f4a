/*
 * Posts progress for a local backup into one progress dialog fragment tagged
 * "LocalBackupProgress". Each run first adopts a dialog that already carries that tag, then shows
 * a new one only if none exists and the activity can take a fragment transaction, and finally sets
 * the progress value. The dialog is stored on the shared BackupProgressHelper, so later runs reuse
 * it. showCancel chooses the title resource and turns off the cancel text and cancelability when
 * it is true.
 */
package com.lp.diary.time.lock.feature.backup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.renmedex.RenmeDexGuide;
import app.common.util.ColorResolver;
import app.theme.ThemeColors;
import app.theme.ThemeManager;
import app.theme.transition.ThemeTransitionManager;
import com.lp.common.uimodule.progress.WaitProgressDialogFragment;
import com.lp.common.uimodule.progress.WaitProgressDialogLauncher;

public final class ProgressUpdateTask implements Runnable {
    public final BackupProgressHelper owner;
    public final boolean showCancel;
    public final float progress;

    public ProgressUpdateTask(BackupProgressHelper backupProgressHelper, boolean showCancel, float progress) {
        this.owner = backupProgressHelper;
        this.showCancel = showCancel;
        this.progress = progress;
    }

    @Override
    public final void run() {
        BackupProgressHelper backupProgressHelper = this.owner;
        boolean showCancel = this.showCancel;
        float progress = this.progress;

        // A finishing or destroyed activity must not get fragment work, so the whole update is
        // dropped.
        if (backupProgressHelper.activity.isFinishing() || backupProgressHelper.activity.isDestroyed()) {
            return;
        }
        if (backupProgressHelper.progressDialog == null) {
            // A fragment with this tag can exist while the helper's field is null, for example one
            // the fragment manager restored. Adopting it avoids showing a second dialog.
            Fragment taggedFragment = backupProgressHelper.activity.getSupportFragmentManager().findFragmentByTag("LocalBackupProgress");
            WaitProgressDialogFragment existingDialog = taggedFragment instanceof WaitProgressDialogFragment ? (WaitProgressDialogFragment) taggedFragment : null;
            if (existingDialog != null) {
                backupProgressHelper.progressDialog = existingDialog;
                // Rebinds the adopted dialog to a new guide for this helper, so its callbacks
                // reach the current helper and not an earlier one.
                existingDialog.bind(new RenmeDexGuide(backupProgressHelper, showCancel), "", null, WaitProgressDialogFragment.DialogMode.STANDARD);
                // Prefers the theme held by the transition manager when it is a ThemeColors and
                // falls back to ThemeManager. The new-dialog path below uses only ThemeManager.
                Object currentTheme = ThemeTransitionManager.INSTANCE.getCurrentTheme();
                ThemeColors themeColors = currentTheme instanceof ThemeColors ? (ThemeColors) currentTheme : null;
                if (themeColors == null) {
                    themeColors = ThemeManager.getCurrentTheme();
                }
                // When showCancel is true, the cancel text is empty and the last flag is false.
                // When it is false, both are filled in from resources.
                existingDialog.updateState(ColorResolver.resolveColor(2131099709), themeColors.getDayTextColor(), androidx.work.impl.model.f.k(showCancel ? 2131952087 : 2131952334), themeColors.getSubtitleColor(), showCancel ? "" : androidx.work.impl.model.f.k(2131952108), !showCancel, themeColors.getBaseColor(), ColorResolver.resolveColor(2131099912));
            }
        }
        // Still null if no tagged fragment existed or if the tagged fragment was not a
        // WaitProgressDialogFragment.
        if (backupProgressHelper.progressDialog == null) {
            String title = showCancel ? androidx.work.impl.model.f.k(2131952087) : androidx.work.impl.model.f.k(2131952334);
            String cancelText = showCancel ? "" : androidx.work.impl.model.f.k(2131952108);
            boolean cancelable = !showCancel;
            FragmentManager supportFragmentManager = backupProgressHelper.activity.getSupportFragmentManager();

            // Showing a fragment after the state has been saved would throw IllegalStateException.
            // In that case, or while the activity is paused, no dialog is shown and this run's
            // progress is lost; a later run tries again.
            if (!supportFragmentManager.isStateSaved() && !backupProgressHelper.activity.paused) {
                ThemeColors currentTheme = ThemeManager.getCurrentTheme();
                BackupActivity activity = backupProgressHelper.activity;
                int primaryColor = ColorResolver.resolveColor(2131099709);
                int dayTextColor = ThemeManager.getCurrentTheme().getDayTextColor();
                int subtitleColor = ThemeManager.getCurrentTheme().getSubtitleColor();
                RenmeDexGuide guide = new RenmeDexGuide(backupProgressHelper, showCancel);
                // Passes the tag so that later runs and a recreated activity can find this dialog
                // through findFragmentByTag.
                backupProgressHelper.progressDialog = WaitProgressDialogLauncher.INSTANCE.show(activity, primaryColor, dayTextColor, title, subtitleColor, cancelText, cancelable, "", null, currentTheme.getBaseColor(), ColorResolver.resolveColor(2131099912), WaitProgressDialogFragment.DialogMode.STANDARD, guide, "LocalBackupProgress");
            }
        }
        // Reads the field again because either branch above may have just set it.
        WaitProgressDialogFragment waitProgressDialogFragment = backupProgressHelper.progressDialog;
        if (waitProgressDialogFragment != null) {
            waitProgressDialogFragment.setProgress(progress);
        }
    }
}
