// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/home_page_bottom_bar.xml, with the members its callers use.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;
import com.lp.common.core.reddot.RedDotView;
import com.lp.diary.time.lock.feature.bottombar.InnerShaderCircleView;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds ten views of home_page_bottom_bar under a ConstraintLayout root. bind fills them in one
 * pass and throws rather than build an instance with any view missing.
 */
public final class HomePageBottomBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so a view of any class at R.id.lineView satisfies bind's lookup.
   */
  @NonNull
  public final View lineView;

  @NonNull
  public final MaterialCardView tabCard;

  /**
   * A nested ConstraintLayout found by R.id.container. It is separate from rootView, which callers
   * reach only through getRoot.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView tabIcon0;

  @NonNull
  public final ImageView tabIcon1;

  /**
   * reviewDot and mineDot below share the RedDotView type and are told apart only by their ids.
   */
  @NonNull
  public final RedDotView reviewDot;

  @NonNull
  public final InnerShaderCircleView innerShaderCircle;

  @NonNull
  public final ImageView tabIcon2;

  @NonNull
  public final ImageView tabIcon3;

  @NonNull
  public final RedDotView mineDot;

  /**
   * Parameter order is not field order: reviewDot comes third and tabIcon0 tenth. With four
   * ImageView and two RedDotView parameters, a call with arguments misordered still compiles and
   * swaps tabs or dots without error.
   */
  public HomePageBottomBarBinding(@NonNull ConstraintLayout rootView, @NonNull View lineView, @NonNull RedDotView reviewDot, @NonNull InnerShaderCircleView innerShaderCircle, @NonNull MaterialCardView tabCard, @NonNull ImageView tabIcon1, @NonNull ImageView tabIcon2, @NonNull ConstraintLayout container, @NonNull ImageView tabIcon3, @NonNull ImageView tabIcon0, @NonNull RedDotView mineDot) {
    this.rootView = rootView;
    this.lineView = lineView;
    this.tabCard = tabCard;
    this.container = container;
    this.tabIcon0 = tabIcon0;
    this.tabIcon1 = tabIcon1;
    this.reviewDot = reviewDot;
    this.innerShaderCircle = innerShaderCircle;
    this.tabIcon2 = tabIcon2;
    this.tabIcon3 = tabIcon3;
    this.mineDot = mineDot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root passed to the constructor, typed as ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static HomePageBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomePageBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so LayoutParams come from the parent's type, and
    // the returned view is the layout's own root, which bind then casts.
    View root = inflater.inflate(R.layout.home_page_bottom_bar, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomePageBottomBarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Lookups run in field order, not constructor order. The first one that returns null ends
      // the block, and only that id is reported.
      id = R.id.lineView;
      View lineView = rootView.findViewById(id);
      if (lineView == null) {
        break missingId;
      }

      id = R.id.tabCard;
      MaterialCardView tabCard = rootView.findViewById(id);
      if (tabCard == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.tabIcon0;
      ImageView tabIcon0 = rootView.findViewById(id);
      if (tabIcon0 == null) {
        break missingId;
      }

      id = R.id.tabIcon1;
      ImageView tabIcon1 = rootView.findViewById(id);
      if (tabIcon1 == null) {
        break missingId;
      }

      id = R.id.reviewDot;
      RedDotView reviewDot = rootView.findViewById(id);
      if (reviewDot == null) {
        break missingId;
      }

      id = R.id.innerShaderCircle;
      InnerShaderCircleView innerShaderCircle = rootView.findViewById(id);
      if (innerShaderCircle == null) {
        break missingId;
      }

      id = R.id.tabIcon2;
      ImageView tabIcon2 = rootView.findViewById(id);
      if (tabIcon2 == null) {
        break missingId;
      }

      id = R.id.tabIcon3;
      ImageView tabIcon3 = rootView.findViewById(id);
      if (tabIcon3 == null) {
        break missingId;
      }

      id = R.id.mineDot;
      RedDotView mineDot = rootView.findViewById(id);
      if (mineDot == null) {
        break missingId;
      }

      // Each local is passed to the constructor parameter of the same name; the cast fails with
      // ClassCastException if the layout root is not a ConstraintLayout.
      return new HomePageBottomBarBinding((ConstraintLayout) rootView, lineView, reviewDot, innerShaderCircle, tabCard, tabIcon1, tabIcon2, container, tabIcon3, tabIcon0, mineDot);
    }
    // Only reached by a break, when id still holds the first missing view's id; getResourceName
    // makes it readable in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
