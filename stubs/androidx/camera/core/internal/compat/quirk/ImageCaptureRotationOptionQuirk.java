// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.internal.compat.quirk;

import androidx.camera.core.impl.Quirk;

/** Device quirk: the capture rotation option is not honoured. */
public class ImageCaptureRotationOptionQuirk implements Quirk {
}
