/*
 * Binds the loading dialog layout, whose only exposed view is its LinearLayout root, published
 * both through getRoot and as loading. inflate creates the layout unattached and adds it to a
 * parent only when attachToParent is true, then bind wraps it.
 */
package com.luck.picture.lib.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.luck.picture.lib.R;

public final class PsAlertDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout loading;

  @NonNull
  private final LinearLayout rootView;

  private PsAlertDialogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout loading) {
    this.rootView = rootView;
    this.loading = loading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PsAlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PsAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ps_alert_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PsAlertDialogBinding bind(@NonNull View rootView) {
    // There are no child lookups, so nothing else would reject a null root; it is checked here,
    // with the parameter name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // loading is the root itself, not a child, so loading and getRoot refer to the same
    // LinearLayout.
    LinearLayout loading = (LinearLayout) rootView;

    return new PsAlertDialogBinding((LinearLayout) rootView, loading);
  }
}
