/*
 * Binds the bottom navigation bar, whose content is added straight into a caller's parent. inflate
 * attaches the layout to that parent and binds the parent, which then serves as the root. bind
 * needs three children, a CheckBox and two MediumBoldTextView labels, and throws an exception
 * naming the first one that is absent.
 */
package com.luck.picture.lib.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;
import com.luck.picture.lib.R;
import com.luck.picture.lib.widget.MediumBoldTextView;

public final class PsBottomNavBarBinding implements ViewBinding {
  @NonNull
  public final CheckBox cbOriginal;

  /**
   * This is whatever view bind received; after inflate it is the parent that was passed in.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final MediumBoldTextView psTvEditor;

  @NonNull
  public final MediumBoldTextView psTvPreview;

  private PsBottomNavBarBinding(@NonNull View rootView, @NonNull CheckBox cbOriginal,
      @NonNull MediumBoldTextView psTvEditor, @NonNull MediumBoldTextView psTvPreview) {
    this.rootView = rootView;
    this.cbOriginal = cbOriginal;
    this.psTvEditor = psTvEditor;
    this.psTvPreview = psTvPreview;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PsBottomNavBarBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run cb_original, then ps_tv_editor, then ps_tv_preview; a null at any step breaks to
    // the error path with id still set to that step's id.
    missingId: {
      id = R.id.cb_original;
      CheckBox cbOriginal = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbOriginal == null) {
        break missingId;
      }

      id = R.id.ps_tv_editor;
      MediumBoldTextView psTvEditor = (MediumBoldTextView) ViewBindings.findChildViewById(rootView, id);
      if (psTvEditor == null) {
        break missingId;
      }

      id = R.id.ps_tv_preview;
      MediumBoldTextView psTvPreview = (MediumBoldTextView) ViewBindings.findChildViewById(rootView, id);
      if (psTvPreview == null) {
        break missingId;
      }

      return new PsBottomNavBarBinding((View) rootView, cbOriginal, psTvEditor, psTvPreview);
    }
    // For example, with ps_tv_editor missing, cb_original was found, id holds R.id.ps_tv_editor,
    // and the exception reports its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static PsBottomNavBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because the annotation is not enforced, and inflating into a null parent
    // would leave nothing to bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Passing parent without an attach flag makes the inflater add the layout's views to parent.
    inflater.inflate(R.layout.ps_bottom_nav_bar, parent);
    return bind(parent);
  }
}
