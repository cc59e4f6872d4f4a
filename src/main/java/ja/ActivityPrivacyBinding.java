// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/activity_privacy.xml, with the members its callers use.
package ja;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.lp.common.uimodule.textpage.LongTextPageView;
import com.lp.common.uimodule.view.CommonCloseTopBar;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

public final class ActivityPrivacyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout rootPage;

  @NonNull
  public final CommonCloseTopBar lyTitle;

  @NonNull
  public final LongTextPageView longTextPageView;

  public ActivityPrivacyBinding(@NonNull ConstraintLayout rootView, @NonNull LongTextPageView longTextPageView, @NonNull CommonCloseTopBar lyTitle, @NonNull ConstraintLayout rootPage) {
    this.rootView = rootView;
    this.rootPage = rootPage;
    this.lyTitle = lyTitle;
    this.longTextPageView = longTextPageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.ly_title;
      CommonCloseTopBar lyTitle = rootView.findViewById(id);
      if (lyTitle == null) {
        break missingId;
      }

      id = R.id.longTextPageView;
      LongTextPageView longTextPageView = rootView.findViewById(id);
      if (longTextPageView == null) {
        break missingId;
      }

      return new ActivityPrivacyBinding((ConstraintLayout) rootView, longTextPageView, lyTitle, (ConstraintLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
