// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.impl.utils;

import androidx.camera.core.impl.CameraCaptureMetaData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The Exif tags to write into a captured image, by Exif tag name. */
public class ExifData {
    private final Map<String, String> mAttributes;

    ExifData(Map<String, String> attributes) {
        mAttributes = Collections.unmodifiableMap(new HashMap<>(attributes));
    }

    public String getAttribute(String tag) {
        return mAttributes.get(tag);
    }

    /** The white balance mode recorded in Exif. */
    public enum WhiteBalanceMode {
        AUTO,
        MANUAL
    }

    /** Collects Exif tags; a null value removes the tag. */
    public static final class Builder {
        private final Map<String, String> mAttributes = new HashMap<>();

        public Builder setAttribute(String name, String value) {
            if (value == null) {
                mAttributes.remove(name);
            } else {
                mAttributes.put(name, value);
            }
            return this;
        }

        /** Exif orientation for a rotation in degrees (0, 90, 180, 270). */
        public Builder setOrientation(int orientationDegrees) {
            int orientation;
            switch (orientationDegrees) {
                case 90:
                    orientation = 6;
                    break;
                case 180:
                    orientation = 3;
                    break;
                case 270:
                    orientation = 8;
                    break;
                default:
                    orientation = 1;
                    break;
            }
            return setAttribute("Orientation", String.valueOf(orientation));
        }

        /** Exif Flash: 1 when the flash fired, 0 when it did not, nothing when unknown. */
        public Builder setFlashState(CameraCaptureMetaData.FlashState flashState) {
            if (flashState == CameraCaptureMetaData.FlashState.UNKNOWN) {
                return this;
            }
            return setAttribute("Flash", flashState == CameraCaptureMetaData.FlashState.FIRED ? "1" : "0");
        }

        public ExifData build() {
            return new ExifData(mAttributes);
        }
    }
}
