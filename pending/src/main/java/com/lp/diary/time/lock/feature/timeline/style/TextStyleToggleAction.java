/*
 * Kotlin-style one-argument callback that sets the shared CustomHomeBg option flag on or off,
 * depending on kind. When the flag changes, it redraws the two option views and adds a preview
 * item on the activity. The view argument is ignored and Unit is always returned.
 */
package com.lp.diary.time.lock.feature.timeline.style;

import android.widget.LinearLayout;
import android.widget.TextView;

import app.background.CustomHomeBg;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class TextStyleToggleAction implements Function1 {
    // 0: switch the option off, otherwise switch it on
    public final int kind;
    public final TimeLineDesignActivity activity;
    public final LinearLayout layout;
    public final TextView firstOption;
    public final TextView secondOption;

    @Override
    public final Object invoke(Object view) {
        Unit unit = Unit.INSTANCE;
        if (this.kind != 0) {
            int tab = TimeLineDesignActivity.DEFAULT_TAB;
            CustomHomeBg customHomeBg = CustomHomeBg.instance;
            // Acts only when the flag is currently off, so a tap on the option that is already
            // selected neither updates the views nor adds another preview item.
            if (!CustomHomeBg.optionToggled) {
                CustomHomeBg.setOptionToggled(true);
                TimeLineDesignActivity.updateOptionViews(this.layout, this.firstOption, this.secondOption, true);
                this.activity.addPreviewItem();
            }
            return unit;
        }
        int tab = TimeLineDesignActivity.DEFAULT_TAB;
        CustomHomeBg customHomeBg = CustomHomeBg.instance;
        // Mirror of the branch above: clearing a flag that is already cleared does nothing.
        if (CustomHomeBg.optionToggled) {
            CustomHomeBg.setOptionToggled(false);
            TimeLineDesignActivity.updateOptionViews(this.layout, this.firstOption, this.secondOption, false);
            this.activity.addPreviewItem();
        }
        return unit;
    }

    public TextStyleToggleAction(TimeLineDesignActivity timeLineDesignActivity, LinearLayout linearLayout, TextView textView, TextView textView2, int kind) {
        this.kind = kind;
        this.activity = timeLineDesignActivity;
        this.layout = linearLayout;
        this.firstOption = textView;
        this.secondOption = textView2;
    }
}
