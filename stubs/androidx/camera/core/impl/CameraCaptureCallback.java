// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.impl;

/** Told of the progress of one capture request; every step does nothing unless overridden. */
public abstract class CameraCaptureCallback {
    public void onCaptureStarted(int captureConfigId) {
    }

    public void onCaptureCompleted(int captureConfigId, CameraCaptureResult cameraCaptureResult) {
    }

    public void onCaptureCancelled(int captureConfigId) {
    }
}
