/*
 * Inflates the ps_item_grid_audio layout, whose root is a SquareRelativeLayout, and binds four
 * children: a check area, a picture, a check label and a duration label. inflate hands the new
 * view to bind. bind looks the ids up in order and either builds the binding or throws naming the
 * first missing id.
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

public final class PsItemGridAudioBinding implements ViewBinding {

    /**
     * A plain View, so only View methods are available on it without a cast.
     */
    public final View btnCheck;

    public final ImageView ivPicture;

    public final MediumBoldTextView tvCheck;

    public final MediumBoldTextView tvDuration;

    private final SquareRelativeLayout rootView;

    /**
     * Inflates with no parent and without attaching; the caller attaches getRoot() where needed.
     */
    public static PsItemGridAudioBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static PsItemGridAudioBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Passing the parent lets LayoutInflater size the root from it, while attachToRoot stays
        // false so the flag below decides attaching.
        View inflate = layoutInflater.inflate(R.layout.ps_item_grid_audio, viewGroup, false);
        // viewGroup must not be null when attachToParent is true.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static PsItemGridAudioBinding bind(View view) {
        // Order is btnCheck, ivPicture, tvCheck, tv_duration. If tvCheck is absent, viewId already
        // equals R.id.tvCheck and the exception names it.
        int viewId = R.id.btnCheck;
        View btnCheck = ViewBindings.findChildViewById(view, viewId);
        if (btnCheck != null) {
            viewId = R.id.ivPicture;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, viewId);
            if (imageView != null) {
                viewId = R.id.tvCheck;
                MediumBoldTextView mediumBoldTextView = (MediumBoldTextView) ViewBindings.findChildViewById(view, viewId);
                if (mediumBoldTextView != null) {
                    viewId = R.id.tv_duration;
                    MediumBoldTextView mediumBoldTextView2 = (MediumBoldTextView) ViewBindings.findChildViewById(view, viewId);
                    if (mediumBoldTextView2 != null) {
                        // The root must be a SquareRelativeLayout for this cast to succeed.
                        return new PsItemGridAudioBinding((SquareRelativeLayout) view, btnCheck, imageView, mediumBoldTextView, mediumBoldTextView2);
                    }
                }
            }
        }
        // Names the first id whose lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }

    @Override
    public SquareRelativeLayout getRoot() {
        return this.rootView;
    }

    private PsItemGridAudioBinding(SquareRelativeLayout squareRelativeLayout, View view, ImageView imageView, MediumBoldTextView mediumBoldTextView, MediumBoldTextView mediumBoldTextView2) {
        this.rootView = squareRelativeLayout;
        this.btnCheck = view;
        this.ivPicture = imageView;
        this.tvCheck = mediumBoldTextView;
        this.tvDuration = mediumBoldTextView2;
    }
}
