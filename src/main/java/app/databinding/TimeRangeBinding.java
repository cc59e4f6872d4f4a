// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/time_range.xml, with the members its callers use.
package app.databinding;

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

public final class TimeRangeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout timeRangeLayout;

  @NonNull
  public final TextView timeRangeText;

  public TimeRangeBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout timeRangeLayout, @NonNull TextView timeRangeText) {
    this.rootView = rootView;
    this.timeRangeLayout = timeRangeLayout;
    this.timeRangeText = timeRangeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimeRangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimeRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.time_range, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimeRangeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.timeRangeLayout;
      ConstraintLayout timeRangeLayout = rootView.findViewById(id);
      if (timeRangeLayout == null) {
        break missingId;
      }

      id = R.id.timeRangeText;
      TextView timeRangeText = rootView.findViewById(id);
      if (timeRangeText == null) {
        break missingId;
      }

      return new TimeRangeBinding((ConstraintLayout) rootView, timeRangeLayout, timeRangeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
