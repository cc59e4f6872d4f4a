// Stand-in for CameraX (androidx.camera:camera-video), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.video.internal.encoder;

/** An encoder failed while encoding. */
public class EncodeException extends Exception {
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_CODEC = 1;

    private final int mErrorType;

    public EncodeException(int errorType, String message, Throwable cause) {
        super(message, cause);
        mErrorType = errorType;
    }

    public int getErrorType() {
        return mErrorType;
    }
}
