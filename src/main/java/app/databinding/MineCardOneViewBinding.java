// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/mine_card_one_view.xml, with the members its callers use.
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
import com.lp.common.core.reddot.RedDotView;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Typed handle on mine_card_one_view: a card plus four groups of four views, each a FrameLayout,
 * an ImageView, a TextView and a RedDotView, all of which bind must find before the object is
 * built.
 */
public final class MineCardOneViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  /**
   * commonSettingLayout, firstIcon, firstLabel and commonSettingRedDot form the first group; bind
   * looks them up consecutively, and the diaryPageStyle, themeDesign and timelineStyle groups
   * repeat the pattern with second, third and fourth.
   */
  @NonNull
  public final FrameLayout commonSettingLayout;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final RedDotView commonSettingRedDot;

  @NonNull
  public final FrameLayout diaryPageStyleLayout;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final TextView secondLabel;

  @NonNull
  public final RedDotView diaryPageStyleRedDot;

  @NonNull
  public final FrameLayout themeDesignLayout;

  @NonNull
  public final ImageView thirdIcon;

  @NonNull
  public final TextView thirdLabel;

  @NonNull
  public final RedDotView themeDesignRedDot;

  @NonNull
  public final FrameLayout timelineStyleLayout;

  @NonNull
  public final ImageView fourthIcon;

  @NonNull
  public final TextView fourthLabel;

  @NonNull
  public final RedDotView timelineStyleRedDot;

  /**
   * Parameters are grouped by type rather than by group: four ImageViews, then four FrameLayouts,
   * four RedDotViews and four TextViews, so within each run of four a swapped argument compiles
   * and wires the wrong view; the call in bind follows this order exactly.
   */
  public MineCardOneViewBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialCardView cardView, @NonNull ImageView firstIcon, @NonNull ImageView secondIcon, @NonNull ImageView thirdIcon, @NonNull ImageView fourthIcon, @NonNull FrameLayout commonSettingLayout, @NonNull FrameLayout diaryPageStyleLayout, @NonNull FrameLayout themeDesignLayout, @NonNull FrameLayout timelineStyleLayout, @NonNull RedDotView commonSettingRedDot, @NonNull RedDotView diaryPageStyleRedDot, @NonNull RedDotView themeDesignRedDot, @NonNull RedDotView timelineStyleRedDot, @NonNull TextView firstLabel, @NonNull TextView secondLabel, @NonNull TextView thirdLabel, @NonNull TextView fourthLabel) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.commonSettingLayout = commonSettingLayout;
    this.firstIcon = firstIcon;
    this.firstLabel = firstLabel;
    this.commonSettingRedDot = commonSettingRedDot;
    this.diaryPageStyleLayout = diaryPageStyleLayout;
    this.secondIcon = secondIcon;
    this.secondLabel = secondLabel;
    this.diaryPageStyleRedDot = diaryPageStyleRedDot;
    this.themeDesignLayout = themeDesignLayout;
    this.thirdIcon = thirdIcon;
    this.thirdLabel = thirdLabel;
    this.themeDesignRedDot = themeDesignRedDot;
    this.timelineStyleLayout = timelineStyleLayout;
    this.fourthIcon = fourthIcon;
    this.fourthLabel = fourthLabel;
    this.timelineStyleRedDot = timelineStyleRedDot;
  }

  /**
   * Declared to return ConstraintLayout, narrowing ViewBinding's View result, so callers get the
   * root's real type without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MineCardOneViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MineCardOneViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation borrows the parent only for layout params; addView attaches the root afterwards
    // when attachToParent is true, which needs a non-null parent or fails with
    // NullPointerException.
    View root = inflater.inflate(R.layout.mine_card_one_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MineCardOneViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Seventeen lookups run in field declaration order; the first that returns null ends the
    // block, so with several IDs absent only the earliest is named, e.g. missing both firstLabel
    // and fourthIcon reports firstLabel.
    missingId: {
      id = R.id.cardView;
      MaterialCardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.commonSettingLayout;
      FrameLayout commonSettingLayout = rootView.findViewById(id);
      if (commonSettingLayout == null) {
        break missingId;
      }

      id = R.id.firstIcon;
      ImageView firstIcon = rootView.findViewById(id);
      if (firstIcon == null) {
        break missingId;
      }

      id = R.id.firstLabel;
      TextView firstLabel = rootView.findViewById(id);
      if (firstLabel == null) {
        break missingId;
      }

      id = R.id.commonSettingRedDot;
      // RedDotView comes from another package; if the view under commonSettingRedDot is a
      // different class, this typed assignment throws ClassCastException rather than breaking out.
      RedDotView commonSettingRedDot = rootView.findViewById(id);
      if (commonSettingRedDot == null) {
        break missingId;
      }

      id = R.id.diaryPageStyleLayout;
      FrameLayout diaryPageStyleLayout = rootView.findViewById(id);
      if (diaryPageStyleLayout == null) {
        break missingId;
      }

      id = R.id.secondIcon;
      ImageView secondIcon = rootView.findViewById(id);
      if (secondIcon == null) {
        break missingId;
      }

      id = R.id.secondLabel;
      TextView secondLabel = rootView.findViewById(id);
      if (secondLabel == null) {
        break missingId;
      }

      id = R.id.diaryPageStyleRedDot;
      RedDotView diaryPageStyleRedDot = rootView.findViewById(id);
      if (diaryPageStyleRedDot == null) {
        break missingId;
      }

      id = R.id.themeDesignLayout;
      FrameLayout themeDesignLayout = rootView.findViewById(id);
      if (themeDesignLayout == null) {
        break missingId;
      }

      id = R.id.thirdIcon;
      ImageView thirdIcon = rootView.findViewById(id);
      if (thirdIcon == null) {
        break missingId;
      }

      id = R.id.thirdLabel;
      TextView thirdLabel = rootView.findViewById(id);
      if (thirdLabel == null) {
        break missingId;
      }

      id = R.id.themeDesignRedDot;
      RedDotView themeDesignRedDot = rootView.findViewById(id);
      if (themeDesignRedDot == null) {
        break missingId;
      }

      // The timelineStyle group starts here and is the last of the four; its lookups follow the
      // same layout, icon, label, red dot sequence as the groups above.
      id = R.id.timelineStyleLayout;
      FrameLayout timelineStyleLayout = rootView.findViewById(id);
      if (timelineStyleLayout == null) {
        break missingId;
      }

      id = R.id.fourthIcon;
      ImageView fourthIcon = rootView.findViewById(id);
      if (fourthIcon == null) {
        break missingId;
      }

      id = R.id.fourthLabel;
      TextView fourthLabel = rootView.findViewById(id);
      if (fourthLabel == null) {
        break missingId;
      }

      // Last lookup; getting past its check means all seventeen views were found, so the
      // constructor never receives null.
      id = R.id.timelineStyleRedDot;
      RedDotView timelineStyleRedDot = rootView.findViewById(id);
      if (timelineStyleRedDot == null) {
        break missingId;
      }

      // Arguments follow constructor order, not lookup order; adding a view means a new lookup
      // above, a new parameter and field, and an argument at the matching position here.
      return new MineCardOneViewBinding((ConstraintLayout) rootView, cardView, firstIcon, secondIcon, thirdIcon, fourthIcon, commonSettingLayout, diaryPageStyleLayout, themeDesignLayout, timelineStyleLayout, commonSettingRedDot, diaryPageStyleRedDot, themeDesignRedDot, timelineStyleRedDot, firstLabel, secondLabel, thirdLabel, fourthLabel);
    }
    // getResourceName gives the readable resource name for whichever ID stopped the lookups, so
    // the exception names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
