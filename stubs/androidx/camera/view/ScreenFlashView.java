// Stand-in for CameraX (androidx.camera:camera-view), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A full-screen view that lights the subject for a front-camera capture; shown by its alpha. */
public class ScreenFlashView extends View {
    public static final String TAG = "ScreenFlashView";

    public ScreenFlashView(Context context) {
        this(context, null);
    }

    public ScreenFlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlpha(0f);
    }
}
