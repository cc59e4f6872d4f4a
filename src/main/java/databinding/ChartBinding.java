// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/chart.xml, with the members its callers use.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.lp.diary.time.lock.feature.chart.DiaryDataSummaryView;
import com.lp.diary.time.lock.feature.chart.DiaryRecentRecordView;
import com.lp.diary.time.lock.feature.chart.GalleryCardView;
import com.lp.diary.time.lock.feature.chart.MoodTrackLayoutView;
import com.lp.diary.time.lock.feature.chart.TagMoodNumBar;
import com.lp.diary.time.lock.feature.chart.TodayInPastYearLayoutView;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Gives the chart screen's views as typed fields, filled once by bind; two pairs of fields share
 * one view each, so code written against either name reaches the same object.
 */
public final class ChartBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bind passes the root view for both this and rootView, so it is the layout root itself, not a
   * child found by id.
   */
  @NonNull
  public final ConstraintLayout chartRoot;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final ScrollView rootScrollView;

  @NonNull
  public final MoodTrackLayoutView moodTrackView;

  @NonNull
  public final GalleryCardView photo;

  @NonNull
  public final DiaryRecentRecordView recentDaysDataContainer;

  @NonNull
  public final DiaryDataSummaryView summary;

  @NonNull
  public final TagMoodNumBar tagMoodNumBar;

  @NonNull
  public final TodayInPastYearLayoutView todayInPastYearChart;

  /**
   * Alias of moodTrackView: the constructor stores the same reference in both.
   */
  @NonNull
  public final MoodTrackLayoutView moodTrackLayout;

  /**
   * Alias of todayInPastYearChart, set from the same constructor argument.
   */
  @NonNull
  public final TodayInPastYearLayoutView todayInPastYear;

  /**
   * Takes ten views; moodTrackLayout and todayInPastYear have no parameters of their own and are
   * copied from moodTrackView and todayInPastYearChart.
   */
  public ChartBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout chartRoot, @NonNull TextView emptyView, @NonNull ScrollView rootScrollView, @NonNull MoodTrackLayoutView moodTrackView, @NonNull GalleryCardView photo, @NonNull DiaryRecentRecordView recentDaysDataContainer, @NonNull DiaryDataSummaryView summary, @NonNull TagMoodNumBar tagMoodNumBar, @NonNull TodayInPastYearLayoutView todayInPastYearChart) {
    this.rootView = rootView;
    this.chartRoot = chartRoot;
    this.emptyView = emptyView;
    this.rootScrollView = rootScrollView;
    this.moodTrackView = moodTrackView;
    this.photo = photo;
    this.recentDaysDataContainer = recentDaysDataContainer;
    this.summary = summary;
    this.tagMoodNumBar = tagMoodNumBar;
    this.todayInPastYearChart = todayInPastYearChart;
    this.moodTrackLayout = moodTrackView;
    this.todayInPastYear = todayInPastYearChart;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The view handed to bind, which this class also holds as chartRoot.
    return rootView;
  }

  @NonNull
  public static ChartBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the XML root's layout_ attributes have no parent to apply to and the
    // view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root, not parent, and bind can search
    // it; attaching happens through addView, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChartBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Before each lookup id is set to the view being sought, so a break leaves id on the first
    // view in this order that is missing, and later views are not searched.
    missingId: {
      id = R.id.empty_view;
      TextView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.rootScrollView;
      ScrollView rootScrollView = rootView.findViewById(id);
      if (rootScrollView == null) {
        break missingId;
      }

      id = R.id.moodTrackView;
      MoodTrackLayoutView moodTrackView = rootView.findViewById(id);
      if (moodTrackView == null) {
        break missingId;
      }

      id = R.id.photo;
      GalleryCardView photo = rootView.findViewById(id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.recentDaysDataContainer;
      DiaryRecentRecordView recentDaysDataContainer = rootView.findViewById(id);
      if (recentDaysDataContainer == null) {
        break missingId;
      }

      id = R.id.summary;
      DiaryDataSummaryView summary = rootView.findViewById(id);
      if (summary == null) {
        break missingId;
      }

      id = R.id.tagMoodNumBar;
      TagMoodNumBar tagMoodNumBar = rootView.findViewById(id);
      if (tagMoodNumBar == null) {
        break missingId;
      }

      id = R.id.todayInPastYearChart;
      TodayInPastYearLayoutView todayInPastYearChart = rootView.findViewById(id);
      if (todayInPastYearChart == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed; the root must be a ConstraintLayout or the
      // cast throws ClassCastException.
      return new ChartBinding((ConstraintLayout) rootView, (ConstraintLayout) rootView, emptyView, rootScrollView, moodTrackView, photo, recentDaysDataContainer, summary, tagMoodNumBar, todayInPastYearChart);
    }
    // getResourceName turns the int id into its package:id/name form, so the message names the
    // missing view, e.g. the summary view when only it is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
