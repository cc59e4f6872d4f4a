// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core;

/** One thing the camera is bound to do (preview, still capture, video). */
public abstract class UseCase {
}
