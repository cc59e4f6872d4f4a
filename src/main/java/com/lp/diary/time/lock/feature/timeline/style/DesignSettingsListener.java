/*
 * Listener for two timeline design controls. A slider's released value becomes the activity's
 * letter-spacing percent. A switch toggles the shared action-bar setting and adds a preview item.
 * Starting a drag does nothing; all slider work happens on release.
 */
package com.lp.diary.time.lock.feature.timeline.style;

import com.litao.slider.NiftySlider;
import com.lp.common.uimodule.switcher.SwitchButton;
import com.lp.diary.time.lock.feat.cnative.NativeLib;
import com.lp.diary.time.lock.feature.dialog.AppDialogs;


import app.background.CustomHomeBg;
import app.util6.ErrorReporter;

public final class DesignSettingsListener implements SwitchButton.OnCheckedChangeListener, NiftySlider.OnSliderTouchListener {

    public final TimeLineDesignActivity activity;

    public DesignSettingsListener(TimeLineDesignActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSliderStart(NiftySlider s) {
    }

    @Override
    public void onSliderStop(NiftySlider s) {
        int i = (int) s.getValue();
        int tab = TimeLineDesignActivity.DEFAULT_TAB;
        TimeLineDesignActivity activity = this.activity;
        activity.setLetterSpacingPercent(i, true);
        // pendingRefresh guards a block that runs only once: the first release may call
        // showPromptDialogWithText with 6 and a TimeLineLauncher of kind 3. Every path through the
        // block then sets the flag, so later releases skip it.
        if (!activity.pendingRefresh) {
            boolean integrityFlag = ErrorReporter.getInstance().shouldBypassInit();
            if (integrityFlag) {
                if (NativeLib.optimizeMemoryUsage()) {
                    activity.pendingRefresh = true;
                    return;
                }
            }
            AppDialogs.showPromptDialogWithText(6, activity, new TimeLineLauncher(activity, 3), null);
        }
        activity.pendingRefresh = true;
    }

    @Override
    public void onCheckedChanged(SwitchButton v, boolean c) {
        CustomHomeBg customHomeBg = CustomHomeBg.instance;
        customHomeBg.setShowActionBar(c);
        this.activity.addPreviewItem();
    }
}
