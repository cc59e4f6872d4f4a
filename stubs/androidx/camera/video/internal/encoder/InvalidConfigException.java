// Stand-in for CameraX (androidx.camera:camera-video), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.video.internal.encoder;

/** An encoder configuration that the codec cannot take. */
public class InvalidConfigException extends Exception {
    public InvalidConfigException(String message) {
        super(message);
    }

    public InvalidConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
