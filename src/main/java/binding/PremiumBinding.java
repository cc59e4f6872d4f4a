// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/premium.xml, with the members its callers use.
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.lp.diary.time.lock.feature.premium.PremiumBtnPannel;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

public final class PremiumBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RecyclerView premiumFeatureList;

  @NonNull
  public final PremiumBtnPannel btnPanel;

  public PremiumBinding(@NonNull ConstraintLayout rootView, @NonNull PremiumBtnPannel btnPanel, @NonNull RecyclerView premiumFeatureList, @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.premiumFeatureList = premiumFeatureList;
    this.btnPanel = btnPanel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.premium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.premiumFeatureList;
      RecyclerView premiumFeatureList = rootView.findViewById(id);
      if (premiumFeatureList == null) {
        break missingId;
      }

      id = R.id.btnPanel;
      PremiumBtnPannel btnPanel = rootView.findViewById(id);
      if (btnPanel == null) {
        break missingId;
      }

      return new PremiumBinding((ConstraintLayout) rootView, btnPanel, premiumFeatureList, (ConstraintLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
