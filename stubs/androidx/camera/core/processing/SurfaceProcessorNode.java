// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.processing;

import java.util.HashMap;

/** A node that draws one input stream into its outputs. Only its output map is used here. */
public final class SurfaceProcessorNode {
    private SurfaceProcessorNode() {
    }

    /** The node's outputs, keyed by their configuration. */
    public static class Out extends HashMap<Object, Object> {
    }
}
