package app.launch;

import android.content.DialogInterface;

import com.lp.diary.time.lock.activity.LaunchActivity;

/**
 * Handles the launch dialog's buttons by the mode it was built with, not by which button was
 * pressed; the which argument is ignored.
 */
public final class LaunchDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final LaunchActivity activity;

    public LaunchDialogClickListener(LaunchActivity launchActivity, int mode) {
        this.mode = mode;
        this.activity = launchActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        LaunchActivity launchActivity = this.activity;
        switch (this.mode) {
            case 0:
                // Mode 0 drops the activity's reference to the agreement dialog before starting
                // the init task; every other mode closes the activity.
                launchActivity.setAgreementDialog(null);
                launchActivity.startInitTask();
                break;
            default:
                launchActivity.finish();
                break;
        }
    }
}
