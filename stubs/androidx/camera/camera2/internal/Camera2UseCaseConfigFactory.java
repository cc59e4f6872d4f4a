// Stand-in for CameraX (androidx.camera:camera-camera2), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.camera2.internal;

import androidx.camera.core.impl.UseCaseConfigFactory;

/** The Camera2 defaults of each kind of use case. */
public final class Camera2UseCaseConfigFactory implements UseCaseConfigFactory {
}
