/*
 * Binds the camera choice dialog. bind finds six required children under a RelativeLayout root,
 * five typed as TextView and one, top_line, as a plain View, then passes them to the private
 * constructor. inflate builds the layout without attaching it, adds it to a parent on request, and
 * binds the result. A missing child stops the search and throws NullPointerException with that
 * child's resource name.
 */
package com.luck.picture.lib.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;
import com.luck.picture.lib.R;

public final class PsDialogCameraSelectedBinding implements ViewBinding {
  /**
   * Typed as TextView, so the view under bottom_line must be a TextView or bind throws
   * ClassCastException; topLine, by contrast, accepts any View.
   */
  @NonNull
  public final TextView bottomLine;

  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView psTvCancel;

  @NonNull
  public final TextView psTvPhoto;

  @NonNull
  public final TextView psTvVideo;

  @NonNull
  public final View topLine;

  @NonNull
  public final TextView videoLine;

  private PsDialogCameraSelectedBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView bottomLine, @NonNull TextView psTvCancel, @NonNull TextView psTvPhoto,
      @NonNull TextView psTvVideo, @NonNull View topLine, @NonNull TextView videoLine) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.psTvCancel = psTvCancel;
    this.psTvPhoto = psTvPhoto;
    this.psTvVideo = psTvVideo;
    this.topLine = topLine;
    this.videoLine = videoLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PsDialogCameraSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PsDialogCameraSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached; attachToParent alone decides whether the root is added to parent below.
    View root = inflater.inflate(R.layout.ps_dialog_camera_selected, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PsDialogCameraSelectedBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run bottom_line, ps_tv_cancel, ps_tv_photo, ps_tv_video, top_line, then video_line;
    // id always holds the one being tried.
    missingId: {
      id = R.id.bottom_line;
      TextView bottomLine = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.ps_tv_cancel;
      TextView psTvCancel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (psTvCancel == null) {
        break missingId;
      }

      id = R.id.ps_tv_photo;
      TextView psTvPhoto = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (psTvPhoto == null) {
        break missingId;
      }

      id = R.id.ps_tv_video;
      TextView psTvVideo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (psTvVideo == null) {
        break missingId;
      }

      id = R.id.top_line;
      // No cast here, so top_line may be any View type.
      View topLine = ViewBindings.findChildViewById(rootView, id);
      if (topLine == null) {
        break missingId;
      }

      id = R.id.video_line;
      TextView videoLine = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (videoLine == null) {
        break missingId;
      }

      // Runs only when all six lookups succeed; the root must be a RelativeLayout.
      return new PsDialogCameraSelectedBinding((RelativeLayout) rootView, bottomLine, psTvCancel,
          psTvPhoto, psTvVideo, topLine, videoLine);
    }
    // For example, if ps_tv_video is missing, the first three are found, id is R.id.ps_tv_video,
    // and its full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
