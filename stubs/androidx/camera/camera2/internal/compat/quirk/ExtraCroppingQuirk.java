// Stand-in for CameraX (androidx.camera:camera-camera2), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.camera2.internal.compat.quirk;

import androidx.camera.core.impl.Quirk;

/** Device quirk: the camera crops streams of certain sizes further. */
public class ExtraCroppingQuirk implements Quirk {
}
