/*
 * Handles a slider whose released value, read as a percent, sets the card background alpha. Also
 * handles a switch that toggles the shared comment-thread setting and adds a preview item.
 */
package com.lp.diary.time.lock.feature.timeline.style;

import com.litao.slider.NiftySlider;
import com.lp.common.uimodule.switcher.SwitchButton;
import com.lp.diary.time.lock.feature.dialog.AppDialogs;


import app.background.CustomHomeBg;
import app.util6.ErrorReporter;

public final class OpacitySliderListener implements SwitchButton.OnCheckedChangeListener, NiftySlider.OnSliderTouchListener {

    public final TimeLineDesignActivity activity;

    public OpacitySliderListener(TimeLineDesignActivity activity) {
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
        // The value is divided by 100, e.g. 40 becomes 0.4f, stored in the activity's lineSpacing
        // field and passed to CustomHomeBg.
        float alpha = activity.lineSpacing = i / 100.0f;
        CustomHomeBg customHomeBg = CustomHomeBg.instance;
        customHomeBg.setItemBgAlpha(alpha, TimeLineDesignActivity.isLayoutUpdateEnabled());
        activity.refreshPreview();
        // sliderDragging is set after every release, so the prompt dialog can appear only on the
        // first release.
        if (!activity.sliderDragging && !ErrorReporter.getInstance().shouldBypassInit()) {
            AppDialogs.showPromptDialogWithText(6, activity, new TimeLineLauncher(activity, 1), null);
        }
        activity.sliderDragging = true;
    }

    @Override
    public void onCheckedChanged(SwitchButton v, boolean c) {
        CustomHomeBg customHomeBg = CustomHomeBg.instance;
        customHomeBg.setShowCommentThread(c);
        this.activity.addPreviewItem();
    }
}
