// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/activity_image_preview.xml that ImagePreviewActivity uses.
package com.ns.yc.yccustomtextlib.edit.feature.image;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public final class ImagePreviewBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final View leftButton;
    public final View rightButton;
    public final SubsamplingScaleImageView imageView;
    public final ConstraintLayout root;

    public ImagePreviewBinding(ConstraintLayout rootView, View leftButton, View rightButton,
            SubsamplingScaleImageView imageView, ConstraintLayout root) {
        this.rootView = rootView;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.imageView = imageView;
        this.root = root;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
