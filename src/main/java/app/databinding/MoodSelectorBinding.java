/*
 * View binding whose root is the mood score selector itself, plus a separate bidirectional seek
 * bar reference; both views come from the constructor.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import com.lp.diary.time.lock.feature.mood.BidirectionalMoodSeekBar;
import com.lp.diary.time.lock.feature.mood.MoodScoreSelector;

public final class MoodSelectorBinding implements androidx.viewbinding.ViewBinding {
    @NonNull
    public final MoodScoreSelector moodSelector;

    @NonNull
    public final BidirectionalMoodSeekBar seekBar;


    public MoodSelectorBinding(
            @NonNull MoodScoreSelector moodSelector,
            @NonNull BidirectionalMoodSeekBar seekBar) {
        this.moodSelector = moodSelector;
        this.seekBar = seekBar;
    }

    @Override
    @NonNull
    public View getRoot() {
        // The selector doubles as the root view, so attaching the root attaches the selector.
        return moodSelector;
    }

}
