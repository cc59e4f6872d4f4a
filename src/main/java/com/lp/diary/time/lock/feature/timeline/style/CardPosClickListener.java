/*
 * Click handler for the background controls of the timeline design screen, with two modes chosen
 * by kind. Mode 0 turns the custom background off, both on the activity and in the shared
 * CustomHomeBg settings, then refreshes the radio group, the two views and the image. Any other
 * mode refreshes the same views first. Then, if the activity has no custom background yet, it
 * opens an image picker through the activity's previewController.
 */
package com.lp.diary.time.lock.feature.timeline.style;

import app.teltador.TeltaDorController;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import dev.mediapicker.kit.MediaKind;
import dev.mediapicker.kit.PickerRequest;

import app.background.CustomHomeBg;

public final class CardPosClickListener implements View.OnClickListener {
    // 0: turn the custom background off, otherwise pick a background image
    public final int kind;
    public final TimeLineDesignActivity activity;
    public final RadioGroup radioGroup;
    public final View firstView;
    public final View secondView;
    public final ImageView imageView;

    @Override
    public final void onClick(View view) {
        if (this.kind != 0) {
            TeltaDorController teltaDorController;
            TimeLineDesignActivity.updateBgViews(this.activity, this.radioGroup, this.firstView, this.secondView, this.imageView);
            TimeLineDesignActivity timeLineDesignActivity = this.activity;
            // If a custom background already exists, the click only refreshes the views, and the
            // picker is never opened.
            if (!timeLineDesignActivity.hasCustomBg) {
                teltaDorController = timeLineDesignActivity.previewController;
                teltaDorController.startImport(new PickerRequest(MediaKind.IMAGE, 1, dev.mediapicker.kit.PickerAction.SELECT, true, null, 1));
                return;
            }
            return;
        }
        TimeLineDesignActivity timeLineDesignActivity2 = this.activity;
        timeLineDesignActivity2.bgEnabled = false;
        CustomHomeBg customHomeBg = CustomHomeBg.instance;
        customHomeBg.setUseCustomBg(false, true);
        // The views are refreshed after the flag and the setting change, so they show the disabled
        // state.
        TimeLineDesignActivity.updateBgViews(this.activity, this.radioGroup, this.firstView, this.secondView, this.imageView);
    }

    public CardPosClickListener(TimeLineDesignActivity timeLineDesignActivity, RadioGroup radioGroup, View view, View view2, ImageView imageView, int kind) {
        this.kind = kind;
        this.activity = timeLineDesignActivity;
        this.radioGroup = radioGroup;
        this.firstView = view;
        this.secondView = view2;
        this.imageView = imageView;
    }
}
