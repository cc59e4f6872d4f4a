/*
 * One click listener class serves several unrelated buttons. actionType picks the action and
 * target holds the object that action needs. target is cast to the expected type only at click
 * time, so a wrong pairing fails with ClassCastException on click, not in the constructor.
 */
package com.lp.diary.time.lock.feature.chart;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import reddot.RedDotHelper;
import com.lp.common.core.reddot.RedDotKey;
import com.lp.diary.time.lock.feature.editor.style.DiaryAttributeDialog;
import com.lp.diary.time.lock.feature.editor.style.DiaryDateHeaderView;
import com.lp.diary.time.lock.feature.photowall.PhotoWallActivity;
import com.lp.diary.time.lock.feature.timeline.style.TimeLineDesignActivity;
import databinding.LayoutItemDiaryBinding;
import kotlin.jvm.functions.Function0;

public final class ActionClickListener implements View.OnClickListener {

    public ActionClickListener(int type, Object data) {
        this.actionType = type;
        this.target = data;
    }

    @Override
    public final void onClick(View v) {
        switch (this.actionType) {
            // target must be a Context. The gallery red dot is marked read before the photo wall
            // activity starts.
            case 0: {
                int stable = GalleryCardView.$stable;
                RedDotHelper.markRead(RedDotKey.GALLERY);
                Context context = (Context) this.target;
                context.startActivity(new Intent(context, PhotoWallActivity.class));
                return;
            }
            case 1: {
                // The dialog is dismissed only while busy is false, so clicks during busy work are
                // ignored.
                DiaryAttributeDialog dialog = (DiaryAttributeDialog) this.target;
                if (!dialog.busy) {
                    dialog.dismiss();
                    return;
                }
                return;

            }
            case 2: {
                // The date callback runs only when the header allows date editing and a callback
                // has been set. Otherwise the click does nothing.
                DiaryDateHeaderView headerView = (DiaryDateHeaderView) this.target;
                if (headerView.getDateEditable()) {
                    Function0 voidCallback = headerView.getOnDateClick();
                    if (voidCallback != null) {
                        voidCallback.invoke();
                        return;
                    }
                    return;
                }
                return;

            }
            case 3: {
                ((LinearLayout) this.target).performClick();
                return;
            }
            case 4: {
                ((TimeLineDesignActivity) this.target).showResetDialog();
                return;
            }
            // Every actionType other than 0–4 lands here and toggles the row's select CheckBox.
            default:
                CheckBox checkBox = ((LayoutItemDiaryBinding) this.target).selectCheckbox;
                checkBox.setChecked(!checkBox.isChecked());
                return;
        }
    }

    /**
     * Selects the branch in onClick; it is fixed at construction, together with target.
     */
    public final int actionType;
    public final Object target;
}
