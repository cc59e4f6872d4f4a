package app.tag2;

import kotlin.Unit;
import app.mood.MoodData;
import tags.TagModel;

import com.google.android.material.card.MaterialCardView;
import com.lp.diary.time.lock.feature.tag.WeatherMoodTagSwitherView;

import kotlin.jvm.functions.Function1;

/**
 * Forwards a selected item or a clicked card to the tag switcher view.
 */
public final class TagViewCallback implements Function1 {
    public final int mode;
    public final WeatherMoodTagSwitherView view;

    public TagViewCallback(WeatherMoodTagSwitherView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    /**
     * The argument type must match mode: 0 needs MoodData, 1 needs TagModel, and any other mode
     * needs a MaterialCardView. A mismatch throws ClassCastException. Every branch returns the
     * same Unit.INSTANCE.
     */
    @Override
    public Object invoke(Object object) {
        switch (mode) {
            case 0:
                WeatherMoodTagSwitherView.handleMood(view, (MoodData) object);
                return Unit.INSTANCE;
            case 1:
                WeatherMoodTagSwitherView.handleTag(view, (TagModel) object);
                return Unit.INSTANCE;
            default:
                WeatherMoodTagSwitherView.handleCard(view, (MaterialCardView) object);
                return Unit.INSTANCE;
        }
    }

}
