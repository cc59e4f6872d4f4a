// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.impl;

/** Marker for a device-specific workaround. */
public interface Quirk {
}
