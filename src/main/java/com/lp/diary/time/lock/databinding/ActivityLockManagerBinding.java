// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/activity_lock_manager.xml, with the members its callers use.
package com.lp.diary.time.lock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import com.lp.common.uimodule.view.CommonCloseTopBar;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds the views that bind finds under the root of activity_lock_manager. The root stays private
 * and is returned by getRoot.
 */
public final class ActivityLockManagerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonCloseTopBar topBar;

  @NonNull
  public final NestedScrollView mainContent;

  @NonNull
  public final LinearLayout panels;

  public ActivityLockManagerBinding(@NonNull ConstraintLayout rootView, @NonNull CommonCloseTopBar topBar, @NonNull NestedScrollView mainContent, @NonNull LinearLayout panels) {
    this.rootView = rootView;
    this.topBar = topBar;
    this.mainContent = mainContent;
    this.panels = panels;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLockManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLockManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so its root gets layout params from parent, then added by
    // hand. parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_lock_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLockManagerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each id is stored before its lookup, so when a view is missing, leaving this block keeps
    // that view's id for the message below. The first missing view, checked in the order topBar,
    // mainContent, panels, is the one reported.
    missingId: {
      id = R.id.topBar;
      CommonCloseTopBar topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.mainContent;
      NestedScrollView mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.panels;
      LinearLayout panels = rootView.findViewById(id);
      if (panels == null) {
        break missingId;
      }

      // The cast needs the layout's top element to be a ConstraintLayout; any other root type
      // throws ClassCastException.
      return new ActivityLockManagerBinding((ConstraintLayout) rootView, topBar, mainContent, panels);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
