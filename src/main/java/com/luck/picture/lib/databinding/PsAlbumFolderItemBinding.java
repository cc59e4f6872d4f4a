/*
 * Binds one album folder row. inflate builds the row layout without attaching it and adds it to a
 * parent only when asked. bind then locates an ImageView, a MediumBoldTextView and a TextView
 * under the RelativeLayout root. Each field is set once in the private constructor and stays
 * fixed; a missing or wrongly typed view fails the whole bind.
 */
package com.luck.picture.lib.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;
import com.luck.picture.lib.R;
import com.luck.picture.lib.widget.MediumBoldTextView;

public final class PsAlbumFolderItemBinding implements ViewBinding {
  @NonNull
  public final ImageView firstImage;

  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MediumBoldTextView tvFolderName;

  @NonNull
  public final TextView tvSelectTag;

  private PsAlbumFolderItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView firstImage, @NonNull MediumBoldTextView tvFolderName,
      @NonNull TextView tvSelectTag) {
    this.rootView = rootView;
    this.firstImage = firstImage;
    this.tvFolderName = tvFolderName;
    this.tvSelectTag = tvSelectTag;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PsAlbumFolderItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attach, so the root's layout attributes have no
    // parent to build params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PsAlbumFolderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so attaching happens only through the addView below and
    // only when requested.
    View root = inflater.inflate(R.layout.ps_album_folder_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PsAlbumFolderItemBinding bind(@NonNull View rootView) {
    int id;
    // The three lookups run in declaration order; any null result skips to the error after the
    // block, with id still naming the missing view.
    missingId: {
      id = R.id.first_image;
      ImageView firstImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.tv_folder_name;
      MediumBoldTextView tvFolderName = (MediumBoldTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvFolderName == null) {
        break missingId;
      }

      id = R.id.tv_select_tag;
      TextView tvSelectTag = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSelectTag == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout; a root of another type fails with ClassCastException.
      return new PsAlbumFolderItemBinding((RelativeLayout) rootView, firstImage, tvFolderName,
          tvSelectTag);
    }
    // For example, if tv_select_tag is absent, first_image and tv_folder_name are found, id stays
    // R.id.tv_select_tag, and its resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
