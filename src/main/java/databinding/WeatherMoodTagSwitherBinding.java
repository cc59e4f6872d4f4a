// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/weather_mood_tag_swither.xml, with the members its callers use.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;
import com.zhpan.indicator.IndicatorView;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Binds two pager-and-indicator pairs, one for weather and one for mood. All four views must exist
 * for bind to return.
 */
public final class WeatherMoodTagSwitherBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewPager2 weatherPager;

  @NonNull
  public final IndicatorView weatherIndicator;

  @NonNull
  public final ViewPager2 moodPager;

  @NonNull
  public final IndicatorView moodIndicator;

  /**
   * Parameter order matches field order, with each ViewPager2 followed by its IndicatorView. The
   * two pagers share a type, as do the two indicators, so swapping the weather and mood arguments
   * compiles but binds the wrong views.
   */
  public WeatherMoodTagSwitherBinding(@NonNull ConstraintLayout rootView, @NonNull ViewPager2 weatherPager, @NonNull IndicatorView weatherIndicator, @NonNull ViewPager2 moodPager, @NonNull IndicatorView moodIndicator) {
    this.rootView = rootView;
    this.weatherPager = weatherPager;
    this.weatherIndicator = weatherIndicator;
    this.moodPager = moodPager;
    this.moodIndicator = moodIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeatherMoodTagSwitherBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root stays detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeatherMoodTagSwitherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added by hand after inflating with attachToRoot false, so attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.weather_mood_tag_swither, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeatherMoodTagSwitherBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run weather before mood and pager before indicator. The first miss breaks out with
    // id still set to the missing view's ID.
    missingId: {
      id = R.id.weatherPager;
      ViewPager2 weatherPager = rootView.findViewById(id);
      if (weatherPager == null) {
        break missingId;
      }

      id = R.id.weatherIndicator;
      IndicatorView weatherIndicator = rootView.findViewById(id);
      if (weatherIndicator == null) {
        break missingId;
      }

      id = R.id.moodPager;
      ViewPager2 moodPager = rootView.findViewById(id);
      if (moodPager == null) {
        break missingId;
      }

      id = R.id.moodIndicator;
      IndicatorView moodIndicator = rootView.findViewById(id);
      if (moodIndicator == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, after all four
      // lookups have succeeded.
      return new WeatherMoodTagSwitherBinding((ConstraintLayout) rootView, weatherPager, weatherIndicator, moodPager, moodIndicator);
    }
    // For example, if weatherPager and weatherIndicator are found but moodPager is not, the
    // message ends in id/moodPager, and moodIndicator is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
