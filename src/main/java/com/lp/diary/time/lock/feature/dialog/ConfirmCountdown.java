/*
 * Counts down on a label for five seconds, then replaces the label with the final message and
 * enables it at full opacity. Each tick stops the timer early if the dialog is no longer shown.
 */
package com.lp.diary.time.lock.feature.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.widget.TextView;

public final class ConfirmCountdown extends CountDownTimer {

    public final Dialog dialog;

    public final TextView countdownText;

    public final Activity activity;

    public final String message;

    public ConfirmCountdown(Dialog dialog, TextView textView, Activity activity, String str) {
        // The total is 5000 ms with a 1000 ms interval between ticks.
        super(5000L, 1000L);
        this.dialog = dialog;
        this.countdownText = textView;
        this.activity = activity;
        this.message = str;
    }

    @Override
    public void onFinish() {
        if (!this.dialog.isShowing()) {
            return;
        }
        TextView textView = this.countdownText;
        textView.setText(this.message);
        textView.setAlpha(1.0f);
        textView.setEnabled(true);
    }

    @Override
    public void onTick(long j) {
        if (!this.dialog.isShowing()) {
            cancel();
            return;
        }
        // Remaining milliseconds become whole seconds plus one: j=4999 shows 5, and j=999 shows 1
        // rather than 0.
        String string = this.activity.getString(2131952656, new Object[]{Integer.valueOf(((int) (j / 1000)) + 1)});
        this.countdownText.setText(string);
    }
}
