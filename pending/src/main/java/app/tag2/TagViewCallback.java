package app.tag2;

import Se.q_2;
import app.mood.MoodData;
import tags.TagModel;

import com.google.android.material.card.MaterialCardView;
import com.lp.diary.time.lock.feature.tag.WeatherMoodTagSwitherView;

import gf.k_2;

/**
 * Forwards a selected item or a clicked card to the tag switcher view.
 */
public final class TagViewCallback implements k_2 {
    public final int mode;
    public final WeatherMoodTagSwitherView view;

    public TagViewCallback(WeatherMoodTagSwitherView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    /**
     * The argument type must match mode: 0 needs MoodData, 1 needs TagModel, and any other mode
     * needs a MaterialCardView. A mismatch throws ClassCastException. Every branch returns the
     * same q_2.a.
     */
    @Override
    public Object invoke(Object object) {
        switch (mode) {
            case 0:
                WeatherMoodTagSwitherView.handleMood(view, (MoodData) object);
                return q_2.a;
            case 1:
                WeatherMoodTagSwitherView.handleTag(view, (TagModel) object);
                return q_2.a;
            default:
                WeatherMoodTagSwitherView.handleCard(view, (MaterialCardView) object);
                return q_2.a;
        }
    }

}
