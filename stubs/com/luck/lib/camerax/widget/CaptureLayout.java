// Stands in for PictureSelector camerax's CaptureLayout (io.github.lucksiege:camerax, a CameraX
// module the build does not get): the capture-button bar of picture_camera_view, as a plain
// FrameLayout the layout can inflate.
package com.luck.lib.camerax.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CaptureLayout extends FrameLayout {
    public CaptureLayout(Context context) {
        this(context, null);
    }

    public CaptureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
