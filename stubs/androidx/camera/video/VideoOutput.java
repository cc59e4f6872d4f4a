// Stand-in for CameraX (androidx.camera:camera-video), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.video;

/** Where VideoCapture sends its frames. Only the source states are used here. */
public interface VideoOutput {

    /** Whether the video source produces frames. */
    enum SourceState {
        ACTIVE_STREAMING,
        ACTIVE_NON_STREAMING,
        INACTIVE
    }
}
