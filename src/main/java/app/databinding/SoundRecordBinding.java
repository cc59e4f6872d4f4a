// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/sound_record.xml, with the members its callers use.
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
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds the views of one inflated sound_record layout. All seventeen views are required, so bind
 * either returns a complete binding or throws.
 */
public final class SoundRecordBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root it is given to ConstraintLayout, so the layout's root
   * must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView timerText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final ConstraintLayout indicatorLayout;

  @NonNull
  public final TextView counterText;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TextView infoText;

  /**
   * This field is a MaterialCardView like cardView, so the two can be swapped in the constructor
   * call without a compile error.
   */
  @NonNull
  public final MaterialCardView backButton;

  /**
   * The three FrameLayout buttons share one type. The constructor takes them as save, pause,
   * record, which is the reverse of the field order here.
   */
  @NonNull
  public final FrameLayout recordButton;

  @NonNull
  public final FrameLayout pauseButton;

  @NonNull
  public final FrameLayout saveButton;

  /**
   * The parameter order differs from both the field order and bind's lookup order. Ten of the
   * parameters are TextViews, so a misplaced argument still compiles and shows text in the wrong
   * view.
   */
  public SoundRecordBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialCardView backButton, @NonNull FrameLayout saveButton, @NonNull FrameLayout pauseButton, @NonNull FrameLayout recordButton, @NonNull MaterialCardView cardView, @NonNull TextView durationText, @NonNull TextView subtitleText, @NonNull ImageView iconView, @NonNull ConstraintLayout indicatorLayout, @NonNull TextView counterText, @NonNull TextView hintText, @NonNull TextView timerText, @NonNull TextView statusText, @NonNull TextView labelText, @NonNull TextView titleText, @NonNull TextView noteText, @NonNull TextView infoText) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.iconView = iconView;
    this.timerText = timerText;
    this.durationText = durationText;
    this.statusText = statusText;
    this.indicatorLayout = indicatorLayout;
    this.counterText = counterText;
    this.labelText = labelText;
    this.hintText = hintText;
    this.noteText = noteText;
    this.infoText = infoText;
    this.backButton = backButton;
    this.recordButton = recordButton;
    this.pauseButton = pauseButton;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates unattached, with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; addView does it below. parent must be non-null whenever
    // attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.sound_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundRecordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each id is tried in turn and kept in id. The first lookup that returns null exits the block,
    // so the exception reports only that view, even if later ones are also missing.
    missingId: {
      id = R.id.cardView;
      // findViewById searches the root and all its descendants.
      MaterialCardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.iconView;
      ImageView iconView = rootView.findViewById(id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.timerText;
      TextView timerText = rootView.findViewById(id);
      if (timerText == null) {
        break missingId;
      }

      id = R.id.durationText;
      TextView durationText = rootView.findViewById(id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = rootView.findViewById(id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.indicatorLayout;
      ConstraintLayout indicatorLayout = rootView.findViewById(id);
      if (indicatorLayout == null) {
        break missingId;
      }

      id = R.id.counterText;
      TextView counterText = rootView.findViewById(id);
      if (counterText == null) {
        break missingId;
      }

      id = R.id.labelText;
      TextView labelText = rootView.findViewById(id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = rootView.findViewById(id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.noteText;
      TextView noteText = rootView.findViewById(id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.infoText;
      TextView infoText = rootView.findViewById(id);
      if (infoText == null) {
        break missingId;
      }

      // The four buttons are looked up last. If a layout lacks both a text view and a button, the
      // text view is the one reported.
      id = R.id.backButton;
      MaterialCardView backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.recordButton;
      FrameLayout recordButton = rootView.findViewById(id);
      if (recordButton == null) {
        break missingId;
      }

      id = R.id.pauseButton;
      FrameLayout pauseButton = rootView.findViewById(id);
      if (pauseButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      FrameLayout saveButton = rootView.findViewById(id);
      if (saveButton == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded. The found views are rearranged here
      // into the constructor's parameter order.
      return new SoundRecordBinding((ConstraintLayout) rootView, backButton, saveButton, pauseButton, recordButton, cardView, durationText, subtitleText, iconView, indicatorLayout, counterText, hintText, timerText, statusText, labelText, titleText, noteText, infoText);
    }
    // Converts the id of the first missing view into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
