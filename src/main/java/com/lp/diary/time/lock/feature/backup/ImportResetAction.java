/*
 * Sends the import flow to the premium screen. It clears the view model's pendingRequest, marks
 * premiumRequested and calls PremiumGate.startPerActivityDefault with code 6.
 */
package com.lp.diary.time.lock.feature.backup;

import com.lp.diary.time.lock.feature.list.PerActivity;
import com.lp.diary.time.lock.feature.list.PremiumGate;

public final class ImportResetAction implements kotlin.jvm.functions.Function0 {
    public final int action;
    public final ThirdPartyImportFlowActivity activity;

    public ImportResetAction(ThirdPartyImportFlowActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Both branches do the same work, so action 0 and any other value, for example 1, give the
        // same result.
        switch (this.action) {
            case 0: {
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                ThirdPartyImportFlowActivity thirdPartyImportFlowActivity = activity;
                String[] values = ThirdPartyImportFlowActivity.defaultValues;
                // The view model is updated before the start call, so pendingRequest is null and
                // premiumRequested is true by the time the premium screen is requested.
                thirdPartyImportFlowActivity.getViewModel().pendingRequest = null;
                thirdPartyImportFlowActivity.getViewModel().premiumRequested = true;
                int flag = 0;
                PremiumGate.startPerActivityDefault(thirdPartyImportFlowActivity, 6);
                return unit;
            }
            default: {
                kotlin.Unit unit2 = kotlin.Unit.INSTANCE;
                ThirdPartyImportFlowActivity thirdPartyImportFlowActivity2 = activity;
                String[] values = ThirdPartyImportFlowActivity.defaultValues;
                thirdPartyImportFlowActivity2.getViewModel().pendingRequest = null;
                thirdPartyImportFlowActivity2.getViewModel().premiumRequested = true;
                int flag = 0;
                PremiumGate.startPerActivityDefault(thirdPartyImportFlowActivity2, 6);
                return unit2;
            }
        }
    }
}
