// Stands in for PictureSelector camerax's FocusImageView (io.github.lucksiege:camerax, a CameraX
// module the build does not get): the tap-to-focus marker of picture_camera_view, as a plain
// image view the layout can inflate.
package com.luck.lib.camerax.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class FocusImageView extends AppCompatImageView {
    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
