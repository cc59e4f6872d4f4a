// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.impl;

import android.util.Size;

import java.util.List;

/** What CameraX knows of one camera: its id, which way it faces, its output sizes. */
public interface CameraInfoInternal {
    String getCameraId();

    /** CameraSelector.LENS_FACING_FRONT (0), LENS_FACING_BACK (1) or LENS_FACING_EXTERNAL (2). */
    int getLensFacing();

    /** The output sizes the camera supports for an ImageFormat. */
    List<Size> getSupportedResolutions(int format);
}
