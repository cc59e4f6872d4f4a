/*
 * Callback that is told of a new surface output, of a failure event, or that it is ready.
 */
package camera.surface;

import app.util7.SurfaceEvent;

public interface SurfaceRequestCallback {

    void onSurfaceRequest(SurfaceOutput surfaceOutput);

    void onFailure(SurfaceEvent surfaceEvent);

    void onReady();
}
