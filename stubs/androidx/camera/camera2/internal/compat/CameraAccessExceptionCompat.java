// Stand-in for CameraX (androidx.camera:camera-camera2), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.camera2.internal.compat;

/** A camera could not be reached (android.hardware.camera2.CameraAccessException, with codes). */
public class CameraAccessExceptionCompat extends Exception {
    private final int mReason;

    public CameraAccessExceptionCompat(int reason, String message) {
        super(message);
        mReason = reason;
    }

    public CameraAccessExceptionCompat(int reason, Throwable cause) {
        super(cause);
        mReason = reason;
    }

    public final int getReason() {
        return mReason;
    }
}
