// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/view_mine_promotion.xml, with the members its callers use.
package databinding;

import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;

public final class ViewMinePromotionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /** The clickable frame that opens the store. */
  @NonNull
  public final FrameLayout layout;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final TextView promotionText;

  public ViewMinePromotionBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout layout,
      @NonNull MaterialCardView card, @NonNull TextView promotionText) {
    this.rootView = rootView;
    this.layout = layout;
    this.card = card;
    this.promotionText = promotionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
