// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.impl;

/** The cameras CameraX knows of. This stand-in knows none. */
public final class CameraRepository {
    /** Guards the cameras and the pending deinit. */
    public final Object mCamerasLock = new Object();
    /** Completes the deinit once every camera is released. */
    public Object mDeinitCompleter;
}
