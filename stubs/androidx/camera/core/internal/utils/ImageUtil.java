// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.internal.utils;

import android.graphics.ImageFormat;
import android.util.Rational;

/** Image format and geometry helpers. */
public final class ImageUtil {
    private ImageUtil() {
    }

    /** Whether the format holds JPEG data (JPEG or JPEG_R). */
    public static boolean isJpegFormat(int format) {
        return format == ImageFormat.JPEG || format == ImageFormat.JPEG_R;
    }

    /** The aspect ratio after turning by rotationDegrees: a quarter turn swaps its terms. */
    public static Rational getRotatedAspectRatio(int rotationDegrees, Rational aspectRatio) {
        if (rotationDegrees == 90 || rotationDegrees == 270) {
            return new Rational(aspectRatio.getDenominator(), aspectRatio.getNumerator());
        }
        return new Rational(aspectRatio.getNumerator(), aspectRatio.getDenominator());
    }

    /** An image could not be encoded or decoded. */
    public static final class CodecFailedException extends Exception {
        public CodecFailedException(String message) {
            super(message);
        }

        public CodecFailedException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
