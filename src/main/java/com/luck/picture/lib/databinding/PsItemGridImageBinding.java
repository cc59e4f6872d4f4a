/*
 * Inflates the ps_item_grid_image layout with its SquareRelativeLayout root and binds five
 * children: a check area, an editor icon, a picture, a check label and a media tag label. Both
 * inflate overloads pass the view to bind. bind checks the ids in order and either builds the
 * binding or throws naming the first one missing.
 */
package com.luck.picture.lib.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBindings;
import com.luck.picture.lib.R;
import com.luck.picture.lib.widget.MediumBoldTextView;
import com.luck.picture.lib.widget.SquareRelativeLayout;

public final class PsItemGridImageBinding implements ViewBinding {

    public final View btnCheck;

    /**
     * Both ivEditor and ivPicture are ImageViews, so only the constructor's argument order keeps
     * them apart: ivEditor first, ivPicture second.
     */
    public final ImageView ivEditor;

    public final ImageView ivPicture;

    public final MediumBoldTextView tvCheck;

    public final MediumBoldTextView tvMediaTag;

    private final SquareRelativeLayout rootView;

    /**
     * Inflates without a parent and without attaching, so the caller must place getRoot() itself.
     */
    public static PsItemGridImageBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static PsItemGridImageBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.ps_item_grid_image, viewGroup, false);
        // A true attachToParent requires a non-null viewGroup, since addView is called on it.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static PsItemGridImageBinding bind(View view) {
        // Order is btnCheck, ivEditor, ivPicture, tvCheck, tv_media_tag. viewId follows each step,
        // so a missing ivPicture yields an error naming R.id.ivPicture even though ivEditor was
        // found.
        int viewId = R.id.btnCheck;
        View btnCheck = ViewBindings.findChildViewById(view, viewId);
        if (btnCheck != null) {
            viewId = R.id.ivEditor;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, viewId);
            if (imageView != null) {
                viewId = R.id.ivPicture;
                ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, viewId);
                if (imageView2 != null) {
                    viewId = R.id.tvCheck;
                    MediumBoldTextView mediumBoldTextView = (MediumBoldTextView) ViewBindings.findChildViewById(view, viewId);
                    if (mediumBoldTextView != null) {
                        viewId = R.id.tv_media_tag;
                        MediumBoldTextView mediumBoldTextView2 = (MediumBoldTextView) ViewBindings.findChildViewById(view, viewId);
                        if (mediumBoldTextView2 != null) {
                            // Reached only when all five lookups succeed; the root must be a
                            // SquareRelativeLayout for the cast.
                            return new PsItemGridImageBinding((SquareRelativeLayout) view, btnCheck, imageView, imageView2, mediumBoldTextView, mediumBoldTextView2);
                        }
                    }
                }
            }
        }
        // viewId holds the first id whose lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }

    @Override
    public SquareRelativeLayout getRoot() {
        return this.rootView;
    }

    private PsItemGridImageBinding(SquareRelativeLayout squareRelativeLayout, View view, ImageView imageView, ImageView imageView2, MediumBoldTextView mediumBoldTextView, MediumBoldTextView mediumBoldTextView2) {
        this.rootView = squareRelativeLayout;
        this.btnCheck = view;
        this.ivEditor = imageView;
        this.ivPicture = imageView2;
        this.tvCheck = mediumBoldTextView;
        this.tvMediaTag = mediumBoldTextView2;
    }
}
