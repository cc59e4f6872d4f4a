// Stand-in for CameraX (androidx.camera:camera-view), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The camera preview, a plain FrameLayout here: with no camera it shows nothing but its
 * background, and no controller is ever attached to it.
 */
public class PreviewView extends FrameLayout {
    /** The camera controller attached to this view; none without a camera. */
    public Object mCameraController;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Redraws the preview at the view's size; there is no preview surface here. */
    public void redrawPreview() {
        invalidate();
    }

    /**
     * Attaches the camera controller once the view is ready. No controller is ever set here, so
     * there is nothing to attach and nothing can fail.
     */
    public void attachToControllerIfReady(boolean shouldFailSilently) {
    }
}
