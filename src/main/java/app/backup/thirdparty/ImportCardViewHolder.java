/*
 * Holds one import card row for a RecyclerView. The binding's root, cast to MaterialCardView,
 * becomes the item view, and the binding's observer view gets a press-feedback touch listener when
 * the holder is constructed.
 */
package app.backup.thirdparty;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import app.bridge2.MoodDataAccess;
import app.onboarding.PressFeedbackTouchListener;

public final class ImportCardViewHolder extends RecyclerView.ViewHolder {
    public final ThirdPartyImportMoodAdapter adapter;
    public final MoodDataAccess binding;

    public ImportCardViewHolder(ThirdPartyImportMoodAdapter thirdPartyImportMoodAdapter, MoodDataAccess moodDataAccess) {
        // The root must be a MaterialCardView, or this cast throws ClassCastException before any
        // field is set.
        super((MaterialCardView) moodDataAccess.getRoot());
        this.adapter = thirdPartyImportMoodAdapter;
        this.binding = moodDataAccess;
        PressFeedbackTouchListener pressFeedbackTouchListener = new PressFeedbackTouchListener(5);
        ((MaterialCardView) moodDataAccess.observer).setOnTouchListener(pressFeedbackTouchListener);
    }
}
