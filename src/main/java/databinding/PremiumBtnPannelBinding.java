// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/premium_btn_pannel.xml, with the members its callers use.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Holds the root ConstraintLayout and nine child views of the premium button panel. bind
 * constructs one only after every view has been found, so no public field comes back null from it.
 */
public final class PremiumBtnPannelBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, the one member ViewBinding requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView monthlyCard;

  @NonNull
  public final MaterialCardView yearlyCard;

  @NonNull
  public final MaterialCardView lifetimeCard;

  @NonNull
  public final MaterialCardView chinaCard;

  @NonNull
  public final TextView restoreVip;

  @NonNull
  public final TextView agreementText;

  @NonNull
  public final TextView monthlyPrice;

  @NonNull
  public final TextView yearlyPrice;

  @NonNull
  public final TextView lifetimePrice;

  /**
   * Stores its arguments without checks. bind passes them in this same order, with the root cast
   * to ConstraintLayout.
   */
  public PremiumBtnPannelBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialCardView monthlyCard, @NonNull MaterialCardView yearlyCard, @NonNull MaterialCardView lifetimeCard, @NonNull MaterialCardView chinaCard, @NonNull TextView restoreVip, @NonNull TextView agreementText, @NonNull TextView monthlyPrice, @NonNull TextView yearlyPrice, @NonNull TextView lifetimePrice) {
    this.rootView = rootView;
    this.monthlyCard = monthlyCard;
    this.yearlyCard = yearlyCard;
    this.lifetimeCard = lifetimeCard;
    this.chinaCard = chinaCard;
    this.restoreVip = restoreVip;
    this.agreementText = agreementText;
    this.monthlyPrice = monthlyPrice;
    this.yearlyPrice = yearlyPrice;
    this.lifetimePrice = lifetimePrice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumBtnPannelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left detached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumBtnPannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the root View itself rather than the
    // parent, while the parent still supplies layout params. Because the view is then added by
    // hand, attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.premium_btn_pannel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumBtnPannelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup sets id before searching, so a break leaves id naming the view that was not
    // found. Lookups run in field order and stop at the first miss.
    missingId: {
      id = R.id.monthlyCard;
      MaterialCardView monthlyCard = rootView.findViewById(id);
      if (monthlyCard == null) {
        break missingId;
      }

      id = R.id.yearlyCard;
      MaterialCardView yearlyCard = rootView.findViewById(id);
      if (yearlyCard == null) {
        break missingId;
      }

      id = R.id.lifetimeCard;
      MaterialCardView lifetimeCard = rootView.findViewById(id);
      if (lifetimeCard == null) {
        break missingId;
      }

      id = R.id.chinaCard;
      MaterialCardView chinaCard = rootView.findViewById(id);
      if (chinaCard == null) {
        break missingId;
      }

      id = R.id.restoreVip;
      TextView restoreVip = rootView.findViewById(id);
      if (restoreVip == null) {
        break missingId;
      }

      id = R.id.agreementText;
      TextView agreementText = rootView.findViewById(id);
      if (agreementText == null) {
        break missingId;
      }

      id = R.id.monthlyPrice;
      TextView monthlyPrice = rootView.findViewById(id);
      if (monthlyPrice == null) {
        break missingId;
      }

      id = R.id.yearlyPrice;
      TextView yearlyPrice = rootView.findViewById(id);
      if (yearlyPrice == null) {
        break missingId;
      }

      id = R.id.lifetimePrice;
      TextView lifetimePrice = rootView.findViewById(id);
      if (lifetimePrice == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a ConstraintLayout, and
      // this happens only after all nine lookups have passed.
      return new PremiumBtnPannelBinding((ConstraintLayout) rootView, monthlyCard, yearlyCard, lifetimeCard, chinaCard, restoreVip, agreementText, monthlyPrice, yearlyPrice, lifetimePrice);
    }
    // getResourceName turns the id into a package:type/entry name. For example, if monthlyCard and
    // yearlyCard were found but lifetimeCard was not, id is still R.id.lifetimeCard and the
    // message ends in id/lifetimeCard.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
