/*
 * Lets Kotlin code get a new empty LinkedHashMap through the no-argument Function0 interface each
 * time invoke runs; mode and view are stored when the object is built.
 */
package app.tag2;

import com.lp.diary.time.lock.feature.tag.WeatherMoodTagSwitherView;

import kotlin.jvm.functions.Function0;

import java.util.LinkedHashMap;

/**
 * Supplies a new empty map for the tag switcher view.
 */
public final class MapSupplier implements Function0 {
    public final int mode;
    public final WeatherMoodTagSwitherView view;

    public MapSupplier(WeatherMoodTagSwitherView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public Object invoke() {
        // Both branches build the same thing, so any mode value gives a fresh, empty,
        // insertion-ordered map, and no two calls share one.
        switch (mode) {
            case 0:
                return new LinkedHashMap<>();
            default:
                return new LinkedHashMap<>();
        }
    }
}
