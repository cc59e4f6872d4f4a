// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/common_close_top_bar.xml, with the members its callers use.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Typed access to the top bar's back, close and sure image buttons and its title text, under a
 * FrameLayout root.
 */
public final class CommonCloseTopBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView sureButton;

  /**
   * Parameter order differs from field order: titleView comes last, after the three ImageViews.
   */
  public CommonCloseTopBarBinding(@NonNull FrameLayout rootView, @NonNull ImageView backButton, @NonNull ImageView closeButton, @NonNull ImageView sureButton, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.titleView = titleView;
    this.closeButton = closeButton;
    this.sureButton = sureButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonCloseTopBarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, root layout_ attributes are ignored and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonCloseTopBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the bar's own root comes back for bind; addView attaches it
    // afterwards and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.common_close_top_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonCloseTopBarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step sets id first, so a break carries the id of the first absent view, checked in the
    // order back, title, close, sure.
    missingId: {
      id = R.id.back_button;
      ImageView backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.sure_button;
      ImageView sureButton = rootView.findViewById(id);
      if (sureButton == null) {
        break missingId;
      }

      // Arguments follow the constructor, not the lookup order; closeButton and sureButton are
      // both ImageView, so swapping them would compile and mix the two buttons up.
      return new CommonCloseTopBarBinding((FrameLayout) rootView, backButton, closeButton, sureButton, titleView);
    }
    // The resource name of the absent id makes the exception say which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
