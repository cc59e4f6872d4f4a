// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/update2_pro.xml, with the members its callers use.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Binds four looked-up child views and three extra fields that alias three of them.
 */
public final class Update2ProBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final MaterialCardView proCard;

  @NonNull
  public final ImageView proIcon;

  @NonNull
  public final TextView proText;

  /**
   * view1, view2 and view3 have no lookups; the constructor sets them to proCard, proIcon and
   * proText, so changes made through either name hit the same view.
   */
  @NonNull
  public final MaterialCardView view1;

  @NonNull
  public final ImageView view2;

  @NonNull
  public final TextView view3;

  /**
   * Takes only five arguments and derives the aliases here, so a caller constructing this directly
   * cannot give view1 to view3 different views.
   */
  public Update2ProBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout layout, @NonNull MaterialCardView proCard, @NonNull ImageView proIcon, @NonNull TextView proText) {
    this.rootView = rootView;
    this.layout = layout;
    this.proCard = proCard;
    this.proIcon = proIcon;
    this.proText = proText;
    this.view1 = proCard;
    this.view2 = proIcon;
    this.view3 = proText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Update2ProBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Update2ProBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.update2_pro, parent, false);
    // The view is added by hand after inflating with attachToRoot false, so attachToParent true
    // requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Update2ProBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Looks up layout, proCard, proIcon and proText in that order. layout is its own lookup,
    // separate from the root, so that ID must resolve under the root.
    missingId: {
      id = R.id.layout;
      ConstraintLayout layout = rootView.findViewById(id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.proCard;
      MaterialCardView proCard = rootView.findViewById(id);
      if (proCard == null) {
        break missingId;
      }

      id = R.id.proIcon;
      ImageView proIcon = rootView.findViewById(id);
      if (proIcon == null) {
        break missingId;
      }

      id = R.id.proText;
      TextView proText = rootView.findViewById(id);
      if (proText == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new Update2ProBinding((ConstraintLayout) rootView, layout, proCard, proIcon, proText);
    }
    // For example, if only proText is missing, id was last set to R.id.proText and the message
    // ends in id/proText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
