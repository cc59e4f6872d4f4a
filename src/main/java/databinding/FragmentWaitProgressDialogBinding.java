// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/fragment_wait_progress_dialog.xml that WaitProgressDialogFragment uses.
// Its constructor takes the views in id order, as WaitProgressDialogFragment.createBinding passes them.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;
import com.lp.common.uimodule.progress.ProgressBarView;
import com.lp.diary.time.lock.R;

/**
 * Holds 27 views of fragment_wait_progress_dialog plus its root, each found once by bind so
 * callers read fields instead of searching the tree on every use. When an instance comes from
 * bind, none of these fields is null, because bind throws before construction if any lookup fails;
 * the public constructor itself checks nothing.
 */
public final class FragmentWaitProgressDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;
  @NonNull
  public final TextView primaryLabel;
  @NonNull
  public final TextView cloudExplanation;
  @NonNull
  public final NestedScrollView cloudScroll;
  @NonNull
  public final TextView cloudSubtitle;
  @NonNull
  public final TextView cloudTitle;
  @NonNull
  public final LinearLayout detailsLayout;
  @NonNull
  public final TextView primaryValue;
  @NonNull
  public final TextView progressStatus;
  @NonNull
  public final LinearLayout cloudProgressLayout;
  @NonNull
  public final TextView secondaryLabel;
  @NonNull
  public final TextView secondaryValue;
  @NonNull
  public final LinearLayout summaryLineContainer;
  @NonNull
  public final TextView summaryItemValue;
  @NonNull
  public final TextView summaryPairText;
  @NonNull
  public final TextView summaryText;
  @NonNull
  public final ProgressBarView cloudProgressBar;
  @NonNull
  public final TextView descView;
  @NonNull
  public final TextView subtitleView;
  @NonNull
  public final TextView descText;
  @NonNull
  public final TextView detailsSubtitle;
  @NonNull
  public final LinearLayout detailsContainer;
  @NonNull
  public final TextView detailsText;
  @NonNull
  public final TextView detailsTitle;
  @NonNull
  public final MaterialCardView cardView;
  @NonNull
  public final ProgressBarView progressBar;
  @NonNull
  public final LinearLayout standardContainer;
  @NonNull
  public final TextView titleView;

  /**
   * Parameters follow field declaration order. Most neighbours share the TextView type, so
   * swapping two arguments still compiles and silently points a field at the wrong view; any
   * caller must keep this exact order.
   */
  public FragmentWaitProgressDialogBinding(@NonNull ConstraintLayout rootView, @NonNull TextView primaryLabel, @NonNull TextView cloudExplanation, @NonNull NestedScrollView cloudScroll, @NonNull TextView cloudSubtitle, @NonNull TextView cloudTitle, @NonNull LinearLayout detailsLayout, @NonNull TextView primaryValue, @NonNull TextView progressStatus, @NonNull LinearLayout cloudProgressLayout, @NonNull TextView secondaryLabel, @NonNull TextView secondaryValue, @NonNull LinearLayout summaryLineContainer, @NonNull TextView summaryItemValue, @NonNull TextView summaryPairText, @NonNull TextView summaryText, @NonNull ProgressBarView cloudProgressBar, @NonNull TextView descView, @NonNull TextView subtitleView, @NonNull TextView descText, @NonNull TextView detailsSubtitle, @NonNull LinearLayout detailsContainer, @NonNull TextView detailsText, @NonNull TextView detailsTitle, @NonNull MaterialCardView cardView, @NonNull ProgressBarView progressBar, @NonNull LinearLayout standardContainer, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.primaryLabel = primaryLabel;
    this.cloudExplanation = cloudExplanation;
    this.cloudScroll = cloudScroll;
    this.cloudSubtitle = cloudSubtitle;
    this.cloudTitle = cloudTitle;
    this.detailsLayout = detailsLayout;
    this.primaryValue = primaryValue;
    this.progressStatus = progressStatus;
    this.cloudProgressLayout = cloudProgressLayout;
    this.secondaryLabel = secondaryLabel;
    this.secondaryValue = secondaryValue;
    this.summaryLineContainer = summaryLineContainer;
    this.summaryItemValue = summaryItemValue;
    this.summaryPairText = summaryPairText;
    this.summaryText = summaryText;
    this.cloudProgressBar = cloudProgressBar;
    this.descView = descView;
    this.subtitleView = subtitleView;
    this.descText = descText;
    this.detailsSubtitle = detailsSubtitle;
    this.detailsContainer = detailsContainer;
    this.detailsText = detailsText;
    this.detailsTitle = detailsTitle;
    this.cardView = cardView;
    this.progressBar = progressBar;
    this.standardContainer = standardContainer;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout instance that was passed in, typed narrowly so callers can
    // use it as a ConstraintLayout without a cast.
    return rootView;
  }

  @NonNull
  public static FragmentWaitProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflater has no container to build LayoutParams from, and the
    // layout_* attributes on the XML root are dropped until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWaitProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build LayoutParams from the
    // parent's type while leaving the insertion to the step below. With true, inflate would return
    // parent instead of the layout root, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_wait_progress_dialog, parent, false);
    // A true flag with a null parent throws NullPointerException at addView, so callers must pair
    // true with a real container.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional attach, so if an id is missing the exception comes after the
    // view has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentWaitProgressDialogBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so its value survives the break; afterwards it holds the
    // id whose lookup just returned null.
    int id;
    // Each step stores id before calling findViewById, which searches rootView and its
    // descendants. The first null result breaks out, so with several views missing only the
    // earliest in this order is reported. For example, if both R.id.id_a0198 and R.id.id_a0226 are
    // absent, the message names id_a0198.
    missingId: {
      id = R.id.btnCancel;
      // Assigning the result to a typed local casts it, so a view of an unrelated class under this
      // id throws ClassCastException here rather than taking the missing-view path.
      TextView primaryLabel = rootView.findViewById(id);
      if (primaryLabel == null) {
        break missingId;
      }

      id = R.id.id_a0196;
      TextView cloudExplanation = rootView.findViewById(id);
      if (cloudExplanation == null) {
        break missingId;
      }

      id = R.id.id_a0197;
      NestedScrollView cloudScroll = rootView.findViewById(id);
      if (cloudScroll == null) {
        break missingId;
      }

      id = R.id.id_a0198;
      TextView cloudSubtitle = rootView.findViewById(id);
      if (cloudSubtitle == null) {
        break missingId;
      }

      id = R.id.id_a0199;
      TextView cloudTitle = rootView.findViewById(id);
      if (cloudTitle == null) {
        break missingId;
      }

      id = R.id.id_a019a;
      LinearLayout detailsLayout = rootView.findViewById(id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.id_a019b;
      TextView primaryValue = rootView.findViewById(id);
      if (primaryValue == null) {
        break missingId;
      }

      id = R.id.id_a019c;
      TextView progressStatus = rootView.findViewById(id);
      if (progressStatus == null) {
        break missingId;
      }

      id = R.id.id_a019d;
      LinearLayout cloudProgressLayout = rootView.findViewById(id);
      if (cloudProgressLayout == null) {
        break missingId;
      }

      id = R.id.id_a019e;
      TextView secondaryLabel = rootView.findViewById(id);
      if (secondaryLabel == null) {
        break missingId;
      }

      id = R.id.id_a019f;
      TextView secondaryValue = rootView.findViewById(id);
      if (secondaryValue == null) {
        break missingId;
      }

      id = R.id.id_a01a0;
      LinearLayout summaryLineContainer = rootView.findViewById(id);
      if (summaryLineContainer == null) {
        break missingId;
      }

      id = R.id.id_a01a1;
      TextView summaryItemValue = rootView.findViewById(id);
      if (summaryItemValue == null) {
        break missingId;
      }

      id = R.id.id_a01a2;
      TextView summaryPairText = rootView.findViewById(id);
      if (summaryPairText == null) {
        break missingId;
      }

      id = R.id.id_a01a3;
      TextView summaryText = rootView.findViewById(id);
      if (summaryText == null) {
        break missingId;
      }

      id = R.id.id_a01a4;
      ProgressBarView cloudProgressBar = rootView.findViewById(id);
      if (cloudProgressBar == null) {
        break missingId;
      }

      id = R.id.id_a01a5;
      TextView descView = rootView.findViewById(id);
      if (descView == null) {
        break missingId;
      }

      id = R.id.id_a01a6;
      if (rootView.findViewById(id) == null) {
        break missingId;
      }

      id = R.id.id_a01a7;
      TextView subtitleView = rootView.findViewById(id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.id_a0200;
      TextView descText = rootView.findViewById(id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.id_a0225;
      TextView detailsSubtitle = rootView.findViewById(id);
      if (detailsSubtitle == null) {
        break missingId;
      }

      id = R.id.id_a0226;
      LinearLayout detailsContainer = rootView.findViewById(id);
      if (detailsContainer == null) {
        break missingId;
      }

      id = R.id.id_a0227;
      TextView detailsText = rootView.findViewById(id);
      if (detailsText == null) {
        break missingId;
      }

      id = R.id.id_a0228;
      TextView detailsTitle = rootView.findViewById(id);
      if (detailsTitle == null) {
        break missingId;
      }

      id = R.id.cardView_a039b;
      MaterialCardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      // The local is named progressBar but is read from R.id.seekBar; keep that id if this lookup
      // is edited.
      id = R.id.seekBar;
      ProgressBarView progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.id_a06ca;
      LinearLayout standardContainer = rootView.findViewById(id);
      if (standardContainer == null) {
        break missingId;
      }

      id = R.id.id_a076d;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout. Any other root type throws
      // ClassCastException even when every id was found. Arguments are listed in the constructor's
      // order.
      return new FragmentWaitProgressDialogBinding((ConstraintLayout) rootView, primaryLabel, cloudExplanation, cloudScroll, cloudSubtitle, cloudTitle, detailsLayout, primaryValue, progressStatus, cloudProgressLayout, secondaryLabel, secondaryValue, summaryLineContainer, summaryItemValue, summaryPairText, summaryText, cloudProgressBar, descView, subtitleView, descText, detailsSubtitle, detailsContainer, detailsText, detailsTitle, cardView, progressBar, standardContainer, titleView);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/name form so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing with an exception instead of returning null means no caller ever receives a partly
    // bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
