// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.featuregroup.impl;

/** The kind of a use case in a feature group. */
public enum UseCaseType {
    PREVIEW,
    IMAGE_CAPTURE,
    VIDEO_CAPTURE,
    UNDEFINED
}
