/*
 * Intercepts the system back action for ThirdPartyImportFlowActivity. The view model's current
 * step decides whether back is ignored, leaves the flow or goes one step back.
 */
package com.lp.diary.time.lock.feature.backup;

import androidx.activity.OnBackPressedCallback;

public final class ImportBackHandler extends OnBackPressedCallback {
    public final ThirdPartyImportFlowActivity activity;

    public ImportBackHandler(ThirdPartyImportFlowActivity activity) {
        // Passing true enables the callback from the start, so back is handled here as soon as the
        // callback is registered.
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        ThirdPartyImportFlowActivity activity = this.activity;
        ThirdPartyImportFlowActivity.Step step = activity.getViewModel().step;
        // step must not be null, because a switch on a null enum throws NullPointerException.
        // Steps not named below, such as MOOD or CONFIRM, go back one step.
        switch (step) {
            case IMPORTING:
                // Back is ignored while the import runs.
                break;
            case RESULT:
            case ANALYZING:
                activity.exitFlow();
                break;
            default:
                activity.navigateBack();
                return;
        }
    }
}
