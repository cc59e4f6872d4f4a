// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/today_in_past_year.xml, with the members its callers use.
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

public final class TodayInPastYearBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout layoutTopRight;

  @NonNull
  public final FrameLayout cardsContainer;

  @NonNull
  public final View overlayCover;

  public TodayInPastYearBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout layoutTopRight, @NonNull FrameLayout cardsContainer, @NonNull View overlayCover) {
    this.rootView = rootView;
    this.layoutTopRight = layoutTopRight;
    this.cardsContainer = cardsContainer;
    this.overlayCover = overlayCover;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TodayInPastYearBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TodayInPastYearBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.today_in_past_year, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TodayInPastYearBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.layoutTopRight;
      FrameLayout layoutTopRight = rootView.findViewById(id);
      if (layoutTopRight == null) {
        break missingId;
      }

      id = R.id.cardsContainer;
      FrameLayout cardsContainer = rootView.findViewById(id);
      if (cardsContainer == null) {
        break missingId;
      }

      id = R.id.overlayCover;
      View overlayCover = rootView.findViewById(id);
      if (overlayCover == null) {
        break missingId;
      }

      return new TodayInPastYearBinding((ConstraintLayout) rootView, layoutTopRight, cardsContainer, overlayCover);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
