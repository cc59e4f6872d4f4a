/*
 * Click handler for a metadata layout view that acts only when the view reports location enabled.
 * With id 0 it opens the tags field editor; with any other id it builds a new LocationPickerPanel
 * for the host activity and view model and shows its dialog. Each click reads the activity and
 * view model afresh.
 */
package com.lp.diary.time.lock.feature.editor.view;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.ad.DiaryEditorViewModel;

import com.lp.diary.time.lock.feature.editor.style.DiaryMetadataField;
import com.lp.diary.time.lock.feature.editor.style.LocationPickerPanel;

public final class MetaLayoutClickListener implements View.OnClickListener {

    public final int id;

    public final MetaLayoutView metaView;

    public MetaLayoutClickListener(MetaLayoutView metaLayoutView, int i) {
        this.id = i;
        this.metaView = metaLayoutView;
    }

    @Override
    public final void onClick(View view) {
        AppCompatActivity appCompatActivity;
        switch (this.id) {
            case 0:
                Object obj = this.metaView;
                MetaLayoutView metaLayoutView = (MetaLayoutView) obj;
                // When getLocationEnabled is false the click is ignored, for both ids.
                if (metaLayoutView.getLocationEnabled()) {
                    metaLayoutView.openFieldEditor(DiaryMetadataField.TAGS);
                    return;
                }
                return;
            default:
                Object obj2 = this.metaView;
                MetaLayoutView metaLayoutView2 = (MetaLayoutView) obj2;
                if (metaLayoutView2.getLocationEnabled()) {
                    // The host activity and the view model must both be non-null, or the click
                    // does nothing.
                    AppCompatActivity appCompatActivity2 = metaLayoutView2.getHostActivity();
                    if (appCompatActivity2 == null) {
                        appCompatActivity = null;
                    } else {
                        appCompatActivity = appCompatActivity2;
                    }
                    if (appCompatActivity != null) {
                        DiaryEditorViewModel diaryEditorViewModel = ((MetaLayoutView) obj2).getViewModel();
                        if (diaryEditorViewModel != null) {
                            // The picker is only shown for a live activity.
                            if (appCompatActivity.isFinishing() || appCompatActivity.isDestroyed()) {
                                return;
                            }
                            // A new panel is built on every accepted click, so no panel state
                            // carries over between clicks.
                            new LocationPickerPanel(appCompatActivity, diaryEditorViewModel, false).dialog.show();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
