// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/mood_track.xml, with the members its callers use.
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;
import com.lp.common.uimodule.progress.ProgressBarView;
import com.lp.diary.time.lock.feature.chart.MoodTrendView;
import com.lp.diary.time.lock.feature.spinner.TimeRangeSpinner;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds direct references to the views of one inflated mood_track layout, so callers can reach
 * them without repeating lookups. Instances come from bind, or from inflate, which calls bind, and
 * every field is fixed at construction.
 */
public final class MoodTrackBinding implements ViewBinding {
  /**
   * This is the layout's top-level view, returned by getRoot. bind casts whatever root it is given
   * to ConstraintLayout, so the layout's root must be one or a ClassCastException is thrown.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TimeRangeSpinner timeRangeSpinner;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView iconOne;

  @NonNull
  public final ImageView iconTwo;

  @NonNull
  public final ImageView iconThree;

  @NonNull
  public final ProgressBarView chartProgressBar;

  @NonNull
  public final TextView chartProgressText;

  @NonNull
  public final TextView valuePositive;

  @NonNull
  public final TextView valueNegative;

  @NonNull
  public final ConstraintLayout chartLayout;

  @NonNull
  public final FrameLayout chartFrame;

  @NonNull
  public final MoodTrendView chartMoodTrendView;

  @NonNull
  public final TextView promptText;

  /**
   * This view is not looked up on its own. The constructor points it at the same MoodTrendView as
   * chartMoodTrendView, so changes made through either field show on one view.
   */
  @NonNull
  public final MoodTrendView moodTrendView;

  /**
   * Same object as chartProgressBar; the constructor assigns that argument here too.
   */
  @NonNull
  public final ProgressBarView progressBar;

  /**
   * Same TextView as chartProgressText, assigned from the same constructor argument.
   */
  @NonNull
  public final TextView scoreText;

  /**
   * Parameters are positional and in a different order from the fields. bind passes them in this
   * order, and many share the type TextView or ImageView, so swapping two of them compiles but
   * wires the wrong views.
   */
  public MoodTrackBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout chartFrame, @NonNull TextView titleText, @NonNull ConstraintLayout chartLayout, @NonNull ImageView iconOne, @NonNull ImageView iconTwo, @NonNull ImageView iconThree, @NonNull MaterialCardView cardView, @NonNull ProgressBarView chartProgressBar, @NonNull TextView chartProgressText, @NonNull MoodTrendView chartMoodTrendView, @NonNull TextView promptText, @NonNull TextView valuePositive, @NonNull TextView valueNegative, @NonNull TextView headerText, @NonNull TextView subtitleText, @NonNull TimeRangeSpinner timeRangeSpinner) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.headerText = headerText;
    this.subtitleText = subtitleText;
    this.timeRangeSpinner = timeRangeSpinner;
    this.titleText = titleText;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.iconThree = iconThree;
    this.chartProgressBar = chartProgressBar;
    this.chartProgressText = chartProgressText;
    this.valuePositive = valuePositive;
    this.valueNegative = valueNegative;
    this.chartLayout = chartLayout;
    this.chartFrame = chartFrame;
    this.chartMoodTrendView = chartMoodTrendView;
    this.promptText = promptText;
    // These three assignments create aliases rather than separate views, so the layout needs no
    // ids of its own for moodTrendView, progressBar and scoreText.
    this.moodTrendView = chartMoodTrendView;
    this.progressBar = chartProgressBar;
    this.scoreText = chartProgressText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoodTrackBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and the root's XML layout params are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoodTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done below with addView. Passing
    // parent here still lets the inflater build layout params that suit it.
    View root = inflater.inflate(R.layout.mood_track, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind then checks the required ids on the new tree, which may already be in the parent.
    return bind(root);
  }

  @NonNull
  public static MoodTrackBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each required view is looked up in turn, and id holds the one being tried. The first null
    // jumps past the return to the code after this block, so the exception names only the first
    // missing view. For example, if card_view is found and header_text is absent, id is left at
    // header_text and the error names it, even if later ids are also absent.
    missingId: {
      id = R.id.card_view;
      // findViewById searches rootView and all its descendants, so a view with this id anywhere in
      // the tree is found.
      MaterialCardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.header_text;
      TextView headerText = rootView.findViewById(id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.timeRange_spinner;
      TimeRangeSpinner timeRangeSpinner = rootView.findViewById(id);
      if (timeRangeSpinner == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.icon_one;
      ImageView iconOne = rootView.findViewById(id);
      if (iconOne == null) {
        break missingId;
      }

      id = R.id.icon_two;
      ImageView iconTwo = rootView.findViewById(id);
      if (iconTwo == null) {
        break missingId;
      }

      id = R.id.icon_three;
      ImageView iconThree = rootView.findViewById(id);
      if (iconThree == null) {
        break missingId;
      }

      id = R.id.chart_progress_bar;
      ProgressBarView chartProgressBar = rootView.findViewById(id);
      if (chartProgressBar == null) {
        break missingId;
      }

      id = R.id.chart_progress_text;
      TextView chartProgressText = rootView.findViewById(id);
      if (chartProgressText == null) {
        break missingId;
      }

      id = R.id.value_positive;
      TextView valuePositive = rootView.findViewById(id);
      if (valuePositive == null) {
        break missingId;
      }

      id = R.id.value_negative;
      TextView valueNegative = rootView.findViewById(id);
      if (valueNegative == null) {
        break missingId;
      }

      id = R.id.chart_layout;
      ConstraintLayout chartLayout = rootView.findViewById(id);
      if (chartLayout == null) {
        break missingId;
      }

      id = R.id.chart_frame;
      FrameLayout chartFrame = rootView.findViewById(id);
      if (chartFrame == null) {
        break missingId;
      }

      id = R.id.chart_mood_trend_view;
      MoodTrendView chartMoodTrendView = rootView.findViewById(id);
      if (chartMoodTrendView == null) {
        break missingId;
      }

      id = R.id.prompt_text;
      TextView promptText = rootView.findViewById(id);
      if (promptText == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded. The arguments follow the constructor's
      // parameter order, not the lookup order.
      return new MoodTrackBinding((ConstraintLayout) rootView, chartFrame, titleText, chartLayout, iconOne, iconTwo, iconThree, cardView, chartProgressBar, chartProgressText, chartMoodTrendView, promptText, valuePositive, valueNegative, headerText, subtitleText, timeRangeSpinner);
    }
    // Turns the numeric id left in id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
