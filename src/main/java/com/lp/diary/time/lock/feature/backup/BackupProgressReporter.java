/*
 * Forwards backup progress to the activity's progress helper, dismissing it on completion and
 * otherwise posting an update to its main handler.
 */
package com.lp.diary.time.lock.feature.backup;

/**
 * 备份进度上报器。
 */
public final class BackupProgressReporter {

    public final BackupActivity activity;

    public BackupProgressReporter(BackupActivity activity) {
        this.activity = activity;
    }

    public void updateProgress(float progress, boolean showCancel) {
        BackupActivity activity = this.activity;
        // A value of 1.0 or more dismisses, while 0.5 posts a ProgressUpdateTask; a null helper
        // makes either case do nothing.
        if (progress >= 1.0f) {
            BackupProgressHelper helper = activity.progressHelper;
            if (helper != null) helper.dismissProgress();
            return;
        }
        BackupProgressHelper helper = activity.progressHelper;
        if (helper != null) {
            ProgressUpdateTask task = new ProgressUpdateTask(helper, showCancel, progress);
            helper.mainHandler.post(task);
        }
    }
}
