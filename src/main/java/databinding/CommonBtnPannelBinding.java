// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/common_btn_pannel.xml, with the members its callers use.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Typed access to the button panel's seven TextViews, a title and a price for each of big, normal
 * and small plus an original price in the big group, under a ConstraintLayout root.
 */
public final class CommonBtnPannelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvBigTitle;

  @NonNull
  public final TextView tvBigPrice;

  @NonNull
  public final TextView tvBigOriginalPrice;

  @NonNull
  public final TextView tvNormalTitle;

  @NonNull
  public final TextView tvNormalPrice;

  @NonNull
  public final TextView tvSmallTitle;

  @NonNull
  public final TextView tvSmallPrice;

  /**
   * Every parameter is a TextView, so the compiler cannot catch two swapped arguments; bind passes
   * them in exactly this order.
   */
  public CommonBtnPannelBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvBigTitle, @NonNull TextView tvBigPrice, @NonNull TextView tvBigOriginalPrice, @NonNull TextView tvNormalTitle, @NonNull TextView tvNormalPrice, @NonNull TextView tvSmallTitle, @NonNull TextView tvSmallPrice) {
    this.rootView = rootView;
    this.tvBigTitle = tvBigTitle;
    this.tvBigPrice = tvBigPrice;
    this.tvBigOriginalPrice = tvBigOriginalPrice;
    this.tvNormalTitle = tvNormalTitle;
    this.tvNormalPrice = tvNormalPrice;
    this.tvSmallTitle = tvSmallTitle;
    this.tvSmallPrice = tvSmallPrice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The root given to bind.
    return rootView;
  }

  @NonNull
  public static CommonBtnPannelBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root's layout_ attributes go unapplied and the panel stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonBtnPannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the panel root for bind; addView then attaches it,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.common_btn_pannel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonBtnPannelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id tracks the view being looked up, so when one is missing the break exits with that id and
    // the remaining lookups are skipped.
    missingId: {
      id = R.id.tvBigTitle;
      TextView tvBigTitle = rootView.findViewById(id);
      if (tvBigTitle == null) {
        break missingId;
      }

      id = R.id.tvBigPrice;
      TextView tvBigPrice = rootView.findViewById(id);
      if (tvBigPrice == null) {
        break missingId;
      }

      id = R.id.tvBigOriginalPrice;
      TextView tvBigOriginalPrice = rootView.findViewById(id);
      if (tvBigOriginalPrice == null) {
        break missingId;
      }

      id = R.id.tvNormalTitle;
      TextView tvNormalTitle = rootView.findViewById(id);
      if (tvNormalTitle == null) {
        break missingId;
      }

      id = R.id.tvNormalPrice;
      TextView tvNormalPrice = rootView.findViewById(id);
      if (tvNormalPrice == null) {
        break missingId;
      }

      id = R.id.tvSmallTitle;
      TextView tvSmallTitle = rootView.findViewById(id);
      if (tvSmallTitle == null) {
        break missingId;
      }

      id = R.id.tvSmallPrice;
      TextView tvSmallPrice = rootView.findViewById(id);
      if (tvSmallPrice == null) {
        break missingId;
      }

      // Every view was found; the arguments match the constructor's order, and a root that is not
      // a ConstraintLayout makes the cast throw.
      return new CommonBtnPannelBinding((ConstraintLayout) rootView, tvBigTitle, tvBigPrice, tvBigOriginalPrice, tvNormalTitle, tvNormalPrice, tvSmallTitle, tvSmallPrice);
    }
    // The id's resource name, such as the one for tvSmallPrice when only that view is absent, goes
    // into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
