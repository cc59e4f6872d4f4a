/*
 * Inflates the ps_item_grid_camera layout and binds its single tvCamera label along with the
 * SquareRelativeLayout root. bind either returns the binding or throws naming tvCamera.
 */
package com.luck.picture.lib.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;
import com.luck.picture.lib.R;
import com.luck.picture.lib.widget.MediumBoldTextView;
import com.luck.picture.lib.widget.SquareRelativeLayout;

public final class PsItemGridCameraBinding implements ViewBinding {

    public final MediumBoldTextView tvCamera;

    private final SquareRelativeLayout rootView;

    public static PsItemGridCameraBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The parent only provides LayoutParams; attaching happens below, and only when attachToParent
     * is true, which needs a non-null viewGroup.
     */
    public static PsItemGridCameraBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.ps_item_grid_camera, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static PsItemGridCameraBinding bind(View view) {
        // With one required view there is no running viewId; the id constant is used directly in
        // both the lookup and the error.
        MediumBoldTextView mediumBoldTextView = (MediumBoldTextView) ViewBindings.findChildViewById(view, R.id.tvCamera);
        if (mediumBoldTextView != null) {
            // The root cast needs a SquareRelativeLayout, otherwise ClassCastException.
            return new PsItemGridCameraBinding((SquareRelativeLayout) view, mediumBoldTextView);
        }
        // Only reached when tvCamera was not found.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.tvCamera)));
    }

    @Override
    public SquareRelativeLayout getRoot() {
        return this.rootView;
    }

    private PsItemGridCameraBinding(SquareRelativeLayout squareRelativeLayout, MediumBoldTextView mediumBoldTextView) {
        this.rootView = squareRelativeLayout;
        this.tvCamera = mediumBoldTextView;
    }
}
