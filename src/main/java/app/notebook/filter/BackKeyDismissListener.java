/*
 * Handles the back key for the filter sheet's dialog. On release it first closes the filter view's
 * open selector. Only when no selector is shown, or the binding is null, does it slide the whole
 * sheet out from a starting velocity of zero.
 */
package app.notebook.filter;

import android.content.DialogInterface;
import android.view.KeyEvent;

import app.databinding.TimeLineFilterBinding;

public final class BackKeyDismissListener implements DialogInterface.OnKeyListener {
    public final TimeLineFilterSheet sheet;

    public BackKeyDismissListener(TimeLineFilterSheet timeLineFilterSheet) {
        this.sheet = timeLineFilterSheet;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Other keys return false, so the dialog handles them as usual.
        if (i != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // The down and up events of back are both consumed, but only the up event acts, so one
        // press takes one step.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            TimeLineFilterSheet timeLineFilterSheet = this.sheet;
            TimeLineFilterBinding timeLineFilterBinding = (TimeLineFilterBinding) timeLineFilterSheet.getBinding();
            if (timeLineFilterBinding == null || !timeLineFilterBinding.filterView.getSelectorShown()) {
                timeLineFilterSheet.slideOut(0.0f);
            } else {
                timeLineFilterBinding.filterView.closeSelector();
            }
        }
        return true;
    }
}
