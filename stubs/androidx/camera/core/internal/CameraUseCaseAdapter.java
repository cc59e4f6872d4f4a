// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.internal;

/** Binds use cases to one camera. Only its failure type is used here. */
public final class CameraUseCaseAdapter {
    private CameraUseCaseAdapter() {
    }

    /** The use cases could not be bound to the camera. */
    public static final class CameraException extends Exception {
        public CameraException() {
            super();
        }

        public CameraException(String message) {
            super(message);
        }

        public CameraException(Throwable cause) {
            super(cause);
        }
    }
}
