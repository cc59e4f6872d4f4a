// Stand-in for CameraX (androidx.camera:camera-camera2), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.camera2.internal.compat;

import android.hardware.camera2.CameraCharacteristics;

/** Reads a camera's characteristics. */
public final class CameraCharacteristicsCompat {
    private final CameraCharacteristics mCharacteristics;

    public CameraCharacteristicsCompat(CameraCharacteristics characteristics) {
        mCharacteristics = characteristics;
    }

    public <T> T get(CameraCharacteristics.Key<T> key) {
        return mCharacteristics.get(key);
    }
}
