// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.impl;

/** Camera2 stream use cases (CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_*). */
public enum StreamUseCase {
    DEFAULT(0),
    PREVIEW(1),
    STILL_CAPTURE(2),
    VIDEO_RECORD(3),
    PREVIEW_VIDEO_STILL(4),
    VIDEO_CALL(5),
    CROPPED_RAW(6);

    private final long mValue;

    StreamUseCase(long value) {
        mValue = value;
    }

    public long getValue() {
        return mValue;
    }
}
