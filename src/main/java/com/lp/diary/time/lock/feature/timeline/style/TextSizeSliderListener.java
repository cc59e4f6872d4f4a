/*
 * Connects a slider and page lifecycle callbacks to the design activity. On release, the slider
 * value sets the background alpha percent and prepareNativeOnce runs. Page start finishes the
 * activity, and page stop shows its reset dialog.
 */
package com.lp.diary.time.lock.feature.timeline.style;

import com.litao.slider.NiftySlider;

import app.callback2.PageLifecycleListener;


public final class TextSizeSliderListener implements NiftySlider.OnSliderTouchListener, PageLifecycleListener {

    public final TimeLineDesignActivity activity;

    public TextSizeSliderListener(TimeLineDesignActivity activity) {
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
        activity.setBgAlphaPercent(i, true);
        TimeLineDesignActivity.prepareNativeOnce(activity);
    }

    @Override
    public void onStart() {
        this.activity.finish();
    }

    @Override
    public void onStop() {
        this.activity.showResetDialog();
    }
}
