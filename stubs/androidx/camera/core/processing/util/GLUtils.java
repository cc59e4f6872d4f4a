// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.processing.util;

/** OpenGL helpers. Only the input format is used here. */
public final class GLUtils {
    private GLUtils() {
    }

    /** The format of the texture a GL renderer samples. */
    public enum InputFormat {
        UNKNOWN,
        DEFAULT,
        YUV
    }
}
