// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/color_item.xml, with the members its callers use.
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

public final class ColorItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final View swatch;

  @NonNull
  public final View ring;

  public ColorItemBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container, @NonNull View swatch, @NonNull View ring) {
    this.rootView = rootView;
    this.container = container;
    this.swatch = swatch;
    this.ring = ring;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.color_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.color_swatch;
      View swatch = rootView.findViewById(id);
      if (swatch == null) {
        break missingId;
      }

      id = R.id.color_ring;
      View ring = rootView.findViewById(id);
      if (ring == null) {
        break missingId;
      }

      return new ColorItemBinding((FrameLayout) rootView, (FrameLayout) rootView, swatch, ring);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
