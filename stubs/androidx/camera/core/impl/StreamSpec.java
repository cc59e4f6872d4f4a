// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.impl;

import android.util.Size;

/** The stream a use case was given: its resolution. */
public class StreamSpec {
    private final Size mResolution;

    public StreamSpec(Size resolution) {
        mResolution = resolution;
    }

    public Size getResolution() {
        return mResolution;
    }
}
