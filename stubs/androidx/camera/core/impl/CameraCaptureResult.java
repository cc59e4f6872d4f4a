// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.impl;

import android.hardware.camera2.CaptureResult;

import androidx.camera.core.impl.utils.ExifData;

/** The metadata of one capture: 3A and flash states, timestamp, tags. */
public interface CameraCaptureResult {
    CameraCaptureMetaData.AfState getAfState();

    CameraCaptureMetaData.AeState getAeState();

    CameraCaptureMetaData.AwbState getAwbState();

    CameraCaptureMetaData.FlashState getFlashState();

    long getTimestamp();

    TagBundle getTagBundle();

    /** Writes what this result knows into the Exif of the captured image. */
    default void populateExifData(ExifData.Builder exifBuilder) {
        exifBuilder.setFlashState(getFlashState());
    }

    default CaptureResult getCaptureResult() {
        return null;
    }
}
