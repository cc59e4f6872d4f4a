// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/mine_card_three_view.xml, with the members its callers use.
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
 * Typed handle on mine_card_three_view: a card, six FrameLayouts each followed by an icon and a
 * label in bind's lookups, and a rateCard field that refers to one of those FrameLayouts.
 */
public final class MineCardThreeViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final FrameLayout helpLayout;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final FrameLayout contactUsLayout;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final TextView secondLabel;

  @NonNull
  public final FrameLayout recommendLayout;

  @NonNull
  public final ImageView thirdIcon;

  @NonNull
  public final TextView thirdLabel;

  @NonNull
  public final FrameLayout otherAppsLayout;

  @NonNull
  public final ImageView fourthIcon;

  @NonNull
  public final TextView fourthLabel;

  @NonNull
  public final FrameLayout rateLayout;

  @NonNull
  public final ImageView fifthIcon;

  @NonNull
  public final TextView fifthLabel;

  @NonNull
  public final FrameLayout shopLayout;

  @NonNull
  public final ImageView versionIcon;

  @NonNull
  public final TextView versionText;

  /**
   * rateCard has no lookup or parameter of its own; the constructor sets it to the rateLayout
   * view, so both fields name one FrameLayout and any change through either shows on the same
   * view.
   */
  @NonNull
  public final FrameLayout rateCard;

  /**
   * Parameter order does not follow field or lookup order, e.g. cardView is the fourteenth
   * parameter; ImageView, TextView and FrameLayout parameters are spread across the list, so an
   * argument moved to another slot of the same type compiles and wires the wrong view.
   */
  public MineCardThreeViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView firstIcon, @NonNull TextView firstLabel, @NonNull FrameLayout helpLayout, @NonNull FrameLayout contactUsLayout, @NonNull FrameLayout recommendLayout, @NonNull FrameLayout otherAppsLayout, @NonNull FrameLayout rateLayout, @NonNull FrameLayout shopLayout, @NonNull ImageView secondIcon, @NonNull TextView secondLabel, @NonNull ImageView thirdIcon, @NonNull TextView thirdLabel, @NonNull MaterialCardView cardView, @NonNull ImageView versionIcon, @NonNull TextView versionText, @NonNull ImageView fourthIcon, @NonNull TextView fourthLabel, @NonNull ImageView fifthIcon, @NonNull TextView fifthLabel) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.helpLayout = helpLayout;
    this.firstIcon = firstIcon;
    this.firstLabel = firstLabel;
    this.contactUsLayout = contactUsLayout;
    this.secondIcon = secondIcon;
    this.secondLabel = secondLabel;
    this.recommendLayout = recommendLayout;
    this.thirdIcon = thirdIcon;
    this.thirdLabel = thirdLabel;
    this.otherAppsLayout = otherAppsLayout;
    this.fourthIcon = fourthIcon;
    this.fourthLabel = fourthLabel;
    this.rateLayout = rateLayout;
    this.fifthIcon = fifthIcon;
    this.fifthLabel = fifthLabel;
    this.shopLayout = shopLayout;
    this.versionIcon = versionIcon;
    this.versionText = versionText;
    // Set from the rateLayout argument, so rateCard is non-null exactly when rateLayout is.
    this.rateCard = rateLayout;
  }

  /**
   * Declared to return ConstraintLayout, narrowing ViewBinding's View result, so callers need no
   * cast to use the root as its real type.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MineCardThreeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MineCardThreeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params during inflation only; addView attaches the root when
    // attachToParent is true, and that branch needs a non-null parent.
    View root = inflater.inflate(R.layout.mine_card_three_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MineCardThreeViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Nineteen lookups: the card, then each FrameLayout followed by its icon and label; the first
    // null ends the block and only that ID is reported.
    missingId: {
      id = R.id.cardView;
      MaterialCardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.helpLayout;
      FrameLayout helpLayout = rootView.findViewById(id);
      if (helpLayout == null) {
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

      id = R.id.contactUsLayout;
      FrameLayout contactUsLayout = rootView.findViewById(id);
      if (contactUsLayout == null) {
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

      id = R.id.recommendLayout;
      FrameLayout recommendLayout = rootView.findViewById(id);
      if (recommendLayout == null) {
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

      id = R.id.otherAppsLayout;
      FrameLayout otherAppsLayout = rootView.findViewById(id);
      if (otherAppsLayout == null) {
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

      // The view found here also becomes rateCard in the constructor, so the layout needs just
      // this one ID for both fields.
      id = R.id.rateLayout;
      FrameLayout rateLayout = rootView.findViewById(id);
      if (rateLayout == null) {
        break missingId;
      }

      id = R.id.fifthIcon;
      ImageView fifthIcon = rootView.findViewById(id);
      if (fifthIcon == null) {
        break missingId;
      }

      id = R.id.fifthLabel;
      TextView fifthLabel = rootView.findViewById(id);
      if (fifthLabel == null) {
        break missingId;
      }

      // The sixth group pairs shopLayout with versionIcon and versionText, found under IDs of
      // those same names rather than the first-to-fifth pattern above.
      id = R.id.shopLayout;
      FrameLayout shopLayout = rootView.findViewById(id);
      if (shopLayout == null) {
        break missingId;
      }

      id = R.id.versionIcon;
      ImageView versionIcon = rootView.findViewById(id);
      if (versionIcon == null) {
        break missingId;
      }

      id = R.id.versionText;
      TextView versionText = rootView.findViewById(id);
      if (versionText == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, not the lookup order; check each
      // position against the signature when adding or moving a view.
      return new MineCardThreeViewBinding((ConstraintLayout) rootView, firstIcon, firstLabel, helpLayout, contactUsLayout, recommendLayout, otherAppsLayout, rateLayout, shopLayout, secondIcon, secondLabel, thirdIcon, thirdLabel, cardView, versionIcon, versionText, fourthIcon, fourthLabel, fifthIcon, fifthLabel);
    }
    // getResourceName formats the stopping ID as a resource name for the exception, e.g. a layout
    // without shopLayout reports it after the first sixteen lookups succeed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
