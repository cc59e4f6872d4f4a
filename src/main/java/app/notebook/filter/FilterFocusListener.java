/*
 * Marks focus on the filter text field by outlining the cardM card. With focus it draws a 1dp
 * stroke in the view's hint color at alpha 90 of 255; without focus the width is 0. On gaining
 * focus it also posts a keywords refresh.
 */
package app.notebook.filter;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.card.MaterialCardView;
import com.lp.diary.time.lock.feature.filter.TimeLineFilterSwitherView;

import app.databinding.EditorScreenBinding;
import app.util5.AppUtils;

public final class FilterFocusListener implements View.OnFocusChangeListener {
    public final EditorScreenBinding binding;
    public final TimeLineFilterSwitherView filterView;
    public final EditText editText;

    public FilterFocusListener(EditorScreenBinding editorScreenBinding, TimeLineFilterSwitherView timeLineFilterSwitherView, EditText editText) {
        this.binding = editorScreenBinding;
        this.filterView = timeLineFilterSwitherView;
        this.editText = editText;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        MaterialCardView materialCardView = this.binding.cardM;
        TimeLineFilterSwitherView timeLineFilterSwitherView = this.filterView;
        // The color is set on both gain and loss; on loss the 0 width hides the outline.
        int strokeColor = androidx.core.graphics.ColorUtils.setAlphaComponent(timeLineFilterSwitherView.getHintColor(), 90);
        materialCardView.setStrokeColor(strokeColor);
        materialCardView.setStrokeWidth(z ? AppUtils.dpToPx(1) : 0);
        if (z) {
            // Posting runs the refresh after this focus callback returns, not inside it.
            this.editText.post(new FilterActionRunnable(timeLineFilterSwitherView, 2));
        }
    }
}
