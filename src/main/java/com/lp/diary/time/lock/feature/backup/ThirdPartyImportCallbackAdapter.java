/*
 * Closes the third-party import flow when its page starts, unless an import is running.
 */
package com.lp.diary.time.lock.feature.backup;

import app.callback2.PageLifecycleListener;

public final class ThirdPartyImportCallbackAdapter implements PageLifecycleListener {
    public final ThirdPartyImportFlowActivity activity;

    public ThirdPartyImportCallbackAdapter(ThirdPartyImportFlowActivity thirdPartyImportFlowActivity) {
        this.activity = thirdPartyImportFlowActivity;
    }

    @Override // app.callback2.PageLifecycleListener
    public final void onStart() {
        ThirdPartyImportFlowActivity activity = this.activity;
        // While the step is IMPORTING the flow stays open; on each start, any other step exits it.
        if (activity.getViewModel().step != ThirdPartyImportFlowActivity.Step.IMPORTING) {
            activity.exitFlow();
        }
    }

    @Override // app.callback2.PageLifecycleListener
    public final void onStop() {
    }
}
