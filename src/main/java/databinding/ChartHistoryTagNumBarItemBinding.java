// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/chart_history_tag_num_bar_item.xml that TagMoodNumBar uses.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;
import com.lp.diary.time.lock.R;
import com.lp.diary.time.lock.feature.spinner.TimeRangeSpinner;

/**
 * Typed access to the tag and mood bar item's six child views plus its ConstraintLayout root,
 * filled by bind from one inflated view.
 */
public final class ChartHistoryTagNumBarItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView tabMoodTitle;

  @NonNull
  public final TimeRangeSpinner weatherTimeRange;

  @NonNull
  public final TextView tabMood;

  @NonNull
  public final TextView tabWeatherTitle;

  public ChartHistoryTagNumBarItemBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialCardView card, @NonNull RecyclerView list, @NonNull TextView tabMoodTitle, @NonNull TimeRangeSpinner weatherTimeRange, @NonNull TextView tabMood, @NonNull TextView tabWeatherTitle) {
    this.rootView = rootView;
    this.card = card;
    this.list = list;
    this.tabMoodTitle = tabMoodTitle;
    this.weatherTimeRange = weatherTimeRange;
    this.tabMood = tabMood;
    this.tabWeatherTitle = tabWeatherTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view passed to bind, cast to ConstraintLayout there.
    return rootView;
  }

  @NonNull
  public static ChartHistoryTagNumBarItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root's layout_ attributes are not applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChartHistoryTagNumBarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the item root itself for bind; the optional
    // addView follows, and with attachToParent true parent must not be null.
    View root = inflater.inflate(R.layout.chart_history_tag_num_bar_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChartHistoryTagNumBarItemBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the lookup in progress, so breaking out leaves the first missing
    // view's id for the error below, and lookups stop at that point.
    missingId: {
      id = R.id.card;
      MaterialCardView card = rootView.findViewById(id);
      if (card == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.tabMoodTitle;
      TextView tabMoodTitle = rootView.findViewById(id);
      if (tabMoodTitle == null) {
        break missingId;
      }

      id = R.id.weatherTimeRange;
      // The view at this id must really be a TimeRangeSpinner, or this assignment throws
      // ClassCastException.
      TimeRangeSpinner weatherTimeRange = rootView.findViewById(id);
      if (weatherTimeRange == null) {
        break missingId;
      }

      id = R.id.tabMood;
      TextView tabMood = rootView.findViewById(id);
      if (tabMood == null) {
        break missingId;
      }

      id = R.id.tabWeatherTitle;
      TextView tabWeatherTitle = rootView.findViewById(id);
      if (tabWeatherTitle == null) {
        break missingId;
      }

      // All six views were found; rootView must itself be a ConstraintLayout or this cast throws.
      return new ChartHistoryTagNumBarItemBinding((ConstraintLayout) rootView, card, list, tabMoodTitle, weatherTimeRange, tabMood, tabWeatherTitle);
    }
    // The resource name, e.g. the list entry when the RecyclerView is absent, makes the
    // NullPointerException say which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
