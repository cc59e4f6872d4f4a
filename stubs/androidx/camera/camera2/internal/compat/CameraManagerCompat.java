// Stand-in for CameraX (androidx.camera:camera-camera2), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.camera2.internal.compat;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

/** Wraps the system CameraManager. */
public final class CameraManagerCompat {
    private final CameraManager mCameraManager;

    private CameraManagerCompat(CameraManager cameraManager) {
        mCameraManager = cameraManager;
    }

    public static CameraManagerCompat from(Context context) {
        return new CameraManagerCompat((CameraManager) context.getSystemService(Context.CAMERA_SERVICE));
    }

    public CameraCharacteristicsCompat getCameraCharacteristicsCompat(String cameraId)
            throws CameraAccessExceptionCompat {
        try {
            return new CameraCharacteristicsCompat(mCameraManager.getCameraCharacteristics(cameraId));
        } catch (CameraAccessException e) {
            throw new CameraAccessExceptionCompat(e.getReason(), e);
        } catch (IllegalArgumentException e) {
            throw new CameraAccessExceptionCompat(CameraAccessException.CAMERA_ERROR, e);
        }
    }
}
