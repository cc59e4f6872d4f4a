/*
 * Runnable that bundles one of three deferred actions, chosen by kind, with its arguments in
 * untyped fields that run() casts back. Kind 0 uploads a Bitmap as a texture on a PaperMeshView's
 * EGL context and then resumes a coroutine continuation. Kind 1 forwards a status, an IOException
 * and a byte array to a handler reached through the target. Any other kind finishes a request for
 * a measurement service and logs it. The first constructor takes kind from the caller, while the
 * second always sets kind 1.
 */
package app.notebook.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Parcelable;

import com.google.android.gms.measurement.internal.zznt;

import dev.obtafen.ui.PaperMeshView;

import java.io.IOException;
import java.util.Map;

import kotlin.Result;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object data;
    public final Object target;
    public final Object extra;
    /**
     * Holds the captured generation for kind 0, the status for kind 1, and the start id for the
     * service branch.
     */
    public final int value;

    public DeferredTask(Object target, int value, Object data, Parcelable extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.data = data;
        this.extra = extra;
    }

    public DeferredTask(app.measurement.N_2 notification, int status, IOException throwable, byte[] bytes, Map map) {
        this.kind = 1;
        this.target = notification;
        this.value = status;
        this.data = throwable;
        this.extra = bytes;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                kotlinx.coroutines.CancellableContinuation continuation = (kotlinx.coroutines.CancellableContinuation) this.target;
                // When isActive() is false, nothing is uploaded and the continuation is not resumed.
                if (continuation.isActive()) {
                    PaperMeshView paperMeshView = (PaperMeshView) this.data;
                    int generation = this.value;
                    // The upload is skipped when the view's generation has moved on since this
                    // task was made (for example, 4 captured while the view is now at 5) or when
                    // its program is 0. The continuation is resumed in both cases.
                    if (generation == paperMeshView.generation && paperMeshView.program != 0) {
                        EGLDisplay eglDisplay = paperMeshView.display;
                        EGLSurface eglSurface = paperMeshView.surface;
                        // The view's context must be made current on this thread first, so that GL
                        // work in the two calls below runs against this view; the one surface is
                        // used for both draw and read.
                        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, paperMeshView.context);
                        paperMeshView.textureFor((Bitmap) this.extra);
                        paperMeshView.trimTextureCache();
                    }
                    continuation.resumeWith(kotlin.Unit.INSTANCE);
                    return;
                }
                return;
            case 1:
                ((app.measurement.E0_2) ((app.measurement.N_2) this.target).e).c(this.value, (IOException) this.data, (byte[]) this.extra);
                return;
            default:
                // The target's a field is cast to Context and then to the service type, so it must
                // be an object of both types.
                zznt service = (zznt) this.target;
                Context context = (Context) service.a;
                app.measurement.W0_2 measurementService = (app.measurement.W0_2) context;
                app.measurement.L_2 requestLogger = (app.measurement.L_2) this.data;
                // The two log lines are written and b() is called with the stored Intent only when
                // a(startId) returns true; otherwise the task does nothing.
                if (measurementService.a(this.value)) {
                    requestLogger.o.c(Integer.valueOf(this.value), "Local AppMeasurementService processed last upload request. StartId");
                    // This logger comes from a separately obtained instance, not from
                    // requestLogger, and k() is called on it before use.
                    app.measurement.L_2 logger = t7.e0_2.r(context, null, null).f;
                    t7.e0_2.k(logger);
                    logger.o.b("Completed wakeful intent.");
                    measurementService.b((Intent) this.extra);
                    return;
                }
                return;
        }
    }
}
