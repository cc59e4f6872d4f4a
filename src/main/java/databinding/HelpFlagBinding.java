// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/help_flag.xml, with the members its callers use.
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
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

public final class HelpFlagBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardFlag;

  @NonNull
  public final ImageView bindings;

  public HelpFlagBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialCardView cardFlag, @NonNull ImageView bindings) {
    this.rootView = rootView;
    this.cardFlag = cardFlag;
    this.bindings = bindings;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpFlagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpFlagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.help_flag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpFlagBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.cardFlag;
      MaterialCardView cardFlag = rootView.findViewById(id);
      if (cardFlag == null) {
        break missingId;
      }

      id = R.id.bindings;
      ImageView bindings = rootView.findViewById(id);
      if (bindings == null) {
        break missingId;
      }

      return new HelpFlagBinding((ConstraintLayout) rootView, cardFlag, bindings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
