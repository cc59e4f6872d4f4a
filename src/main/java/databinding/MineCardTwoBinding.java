// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/mine_card_two.xml, with the members its callers use.
package databinding;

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
 * Binding for a card layout with twenty-three children, which bind looks up by id in field order.
 * The constructor instead takes them grouped by type, so bind reorders them when building the
 * object.
 */
public final class MineCardTwoBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned through getRoot; view1 is a separate card found by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the first view looked up and must be a MaterialCardView or a subclass of it. It is a
   * separate view from rootView.
   */
  @NonNull
  public final MaterialCardView view1;

  /**
   * From here the lookups come in runs of FrameLayout, ImageView, then TextView: layout, view2,
   * view10; then layout1, view3, view11; and so on up to layout6, view8, view16.
   */
  @NonNull
  public final FrameLayout layout;

  @NonNull
  public final ImageView view2;

  @NonNull
  public final TextView view10;

  @NonNull
  public final FrameLayout layout1;

  @NonNull
  public final ImageView view3;

  @NonNull
  public final TextView view11;

  @NonNull
  public final FrameLayout layout2;

  @NonNull
  public final ImageView view4;

  @NonNull
  public final TextView view12;

  /**
   * This is the only field outside those runs and is looked up between view12 and layout3. The
   * view under R.id.redDot must be a RedDotView or a subclass of it.
   */
  @NonNull
  public final RedDotView redDot;

  @NonNull
  public final FrameLayout layout3;

  @NonNull
  public final ImageView view5;

  @NonNull
  public final TextView view13;

  @NonNull
  public final FrameLayout layout4;

  @NonNull
  public final ImageView view6;

  @NonNull
  public final TextView view14;

  @NonNull
  public final FrameLayout layout5;

  @NonNull
  public final ImageView view7;

  @NonNull
  public final TextView view15;

  @NonNull
  public final FrameLayout layout6;

  @NonNull
  public final ImageView view8;

  @NonNull
  public final TextView view16;

  /**
   * Parameter order is layout, layout1, view1, the ImageViews view2 to view8, the FrameLayouts
   * layout2 to layout6, redDot, then the TextViews view10 to view16. Same-type parameters can be
   * swapped without a compile error, which would store the wrong view, so the order must be kept
   * exactly.
   */
  public MineCardTwoBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout layout, @NonNull FrameLayout layout1, @NonNull MaterialCardView view1, @NonNull ImageView view2, @NonNull ImageView view3, @NonNull ImageView view4, @NonNull ImageView view5, @NonNull ImageView view6, @NonNull ImageView view7, @NonNull ImageView view8, @NonNull FrameLayout layout2, @NonNull FrameLayout layout3, @NonNull FrameLayout layout4, @NonNull FrameLayout layout5, @NonNull FrameLayout layout6, @NonNull RedDotView redDot, @NonNull TextView view10, @NonNull TextView view11, @NonNull TextView view12, @NonNull TextView view13, @NonNull TextView view14, @NonNull TextView view15, @NonNull TextView view16) {
    this.rootView = rootView;
    this.view1 = view1;
    this.layout = layout;
    this.view2 = view2;
    this.view10 = view10;
    this.layout1 = layout1;
    this.view3 = view3;
    this.view11 = view11;
    this.layout2 = layout2;
    this.view4 = view4;
    this.view12 = view12;
    this.redDot = redDot;
    this.layout3 = layout3;
    this.view5 = view5;
    this.view13 = view13;
    this.layout4 = layout4;
    this.view6 = view6;
    this.view14 = view14;
    this.layout5 = layout5;
    this.view7 = view7;
    this.view15 = view15;
    this.layout6 = layout6;
    this.view8 = view8;
    this.view16 = view16;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MineCardTwoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and has no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MineCardTwoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the view returned is the layout's own root, which bind casts.
    // Attaching is done afterwards, and when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.mine_card_two, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MineCardTwoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each of the twenty-three steps stores its id before the lookup. A break therefore leaves id
    // naming the first view not found, and later lookups are skipped.
    missingId: {
      id = R.id.view1;
      // The generic findViewById result is cast to the declared type here, so a view of another
      // type under this id throws ClassCastException instead of breaking.
      MaterialCardView view1 = rootView.findViewById(id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.layout;
      FrameLayout layout = rootView.findViewById(id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.view2;
      ImageView view2 = rootView.findViewById(id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.view10;
      TextView view10 = rootView.findViewById(id);
      if (view10 == null) {
        break missingId;
      }

      id = R.id.layout1;
      FrameLayout layout1 = rootView.findViewById(id);
      if (layout1 == null) {
        break missingId;
      }

      id = R.id.view3;
      ImageView view3 = rootView.findViewById(id);
      if (view3 == null) {
        break missingId;
      }

      id = R.id.view11;
      TextView view11 = rootView.findViewById(id);
      if (view11 == null) {
        break missingId;
      }

      id = R.id.layout2;
      FrameLayout layout2 = rootView.findViewById(id);
      if (layout2 == null) {
        break missingId;
      }

      id = R.id.view4;
      ImageView view4 = rootView.findViewById(id);
      if (view4 == null) {
        break missingId;
      }

      id = R.id.view12;
      TextView view12 = rootView.findViewById(id);
      if (view12 == null) {
        break missingId;
      }

      // RedDotView is a custom view type, so the layout must declare this id with that class or a
      // subclass of it.
      id = R.id.redDot;
      RedDotView redDot = rootView.findViewById(id);
      if (redDot == null) {
        break missingId;
      }

      id = R.id.layout3;
      FrameLayout layout3 = rootView.findViewById(id);
      if (layout3 == null) {
        break missingId;
      }

      id = R.id.view5;
      ImageView view5 = rootView.findViewById(id);
      if (view5 == null) {
        break missingId;
      }

      id = R.id.view13;
      TextView view13 = rootView.findViewById(id);
      if (view13 == null) {
        break missingId;
      }

      id = R.id.layout4;
      FrameLayout layout4 = rootView.findViewById(id);
      if (layout4 == null) {
        break missingId;
      }

      id = R.id.view6;
      ImageView view6 = rootView.findViewById(id);
      if (view6 == null) {
        break missingId;
      }

      id = R.id.view14;
      TextView view14 = rootView.findViewById(id);
      if (view14 == null) {
        break missingId;
      }

      id = R.id.layout5;
      FrameLayout layout5 = rootView.findViewById(id);
      if (layout5 == null) {
        break missingId;
      }

      id = R.id.view7;
      ImageView view7 = rootView.findViewById(id);
      if (view7 == null) {
        break missingId;
      }

      id = R.id.view15;
      TextView view15 = rootView.findViewById(id);
      if (view15 == null) {
        break missingId;
      }

      id = R.id.layout6;
      FrameLayout layout6 = rootView.findViewById(id);
      if (layout6 == null) {
        break missingId;
      }

      id = R.id.view8;
      ImageView view8 = rootView.findViewById(id);
      if (view8 == null) {
        break missingId;
      }

      id = R.id.view16;
      TextView view16 = rootView.findViewById(id);
      if (view16 == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast fails. Arguments are reordered from
      // lookup order into the constructor's type-grouped order.
      return new MineCardTwoBinding((ConstraintLayout) rootView, layout, layout1, view1, view2, view3, view4, view5, view6, view7, view8, layout2, layout3, layout4, layout5, layout6, redDot, view10, view11, view12, view13, view14, view15, view16);
    }
    // Reached only through a break; the stored id becomes a resource name in the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
