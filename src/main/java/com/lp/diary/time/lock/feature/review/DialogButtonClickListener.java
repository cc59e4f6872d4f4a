/*
 * Click handler for the review bottom sheet's buttons, chosen by kind. It always dismisses the
 * sheet, and for kinds other than 0 and 1 it also opens PerActivity.
 */
package com.lp.diary.time.lock.feature.review;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.lp.diary.time.lock.feature.list.PerActivity;

public final class DialogButtonClickListener implements View.OnClickListener {
    public final DiaryReviewBottomSheet dialog;
    public final int kind;

    public DialogButtonClickListener(int kind, DiaryReviewBottomSheet diaryReviewBottomSheet) {
        this.kind = kind;
        this.dialog = diaryReviewBottomSheet;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DiaryReviewBottomSheet dialog = this.dialog;
        switch (kind) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                dialog.dismiss();
                return;
            // The activity is fetched after dismiss and checked for null, so nothing opens if the
            // sheet is no longer attached.
            default:
                dialog.dismiss();
                android.app.Activity activity = dialog.getActivity();
                if (activity != null) {
                    PerActivity.show(activity);
                }
                return;
        }
    }
}
