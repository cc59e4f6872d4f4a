// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.featuregroup.impl.feature;

/** Video stabilization as a feature. Only its modes are used here. */
public final class VideoStabilizationFeature {
    private VideoStabilizationFeature() {
    }

    public enum StabilizationMode {
        OFF,
        ON,
        PREVIEW
    }
}
