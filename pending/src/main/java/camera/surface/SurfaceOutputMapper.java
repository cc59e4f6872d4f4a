/*
 * Turns a Surface handed over by a future chain into a SurfaceOutput for one consumer. apply
 * builds the output from the surface, the source id, both transforms and the pipeline's current
 * size. It then registers a ConsumerLink on the output processor's executor, stores the output on
 * the consumer and returns it as an already completed future. A consumer that is closed yields a
 * failed future instead of an exception.
 */
package camera.surface;

import android.util.Size;
import android.view.Surface;

import androidx.camera.core.impl.DeferrableSurface;

import java.util.concurrent.Executor;
import app.util7.AppUtils;
import app.util7.ViewTransform;

import com.google.android.gms.internal.measurement.D1_2;
import com.google.common.util.concurrent.ListenableFuture;

import futures.FailedFuture;
import futures.FutureFunction;
import com.google.common.util.concurrent.Futures;

public final class SurfaceOutputMapper implements FutureFunction {
    public final SurfaceConfig pipeline;
    public final PendingMedia consumer;
    public final int sourceId;
    public final ViewTransform cropRect;
    public final ViewTransform outputRect;

    public SurfaceOutputMapper(SurfaceConfig pipeline, PendingMedia consumer, int sourceId, ViewTransform cropRect,
            ViewTransform outputRect) {
        this.pipeline = pipeline;
        this.consumer = consumer;
        this.sourceId = sourceId;
        this.cropRect = cropRect;
        this.outputRect = outputRect;
    }

    @Override
    public final ListenableFuture apply(Object obj) {
        PendingMedia consumer = this.consumer;
        Surface surface = (Surface) obj;
        SurfaceConfig pipeline = this.pipeline;
        // Calling getClass throws NullPointerException here, before any work, if the pipeline or
        // the surface is null.
        pipeline.getClass();
        surface.getClass();
        try {
            // A SurfaceClosedException thrown from here or later in the block is caught below and
            // returned as a failed future rather than thrown from apply.
            consumer.checkClosed();
            // The size is read when apply runs, so a later change to the pipeline's size holder
            // does not affect this output.
            Size size = pipeline.sizeHolder.size;
            ViewTransform cropRect = this.cropRect;
            ViewTransform outputRect = this.outputRect;
            int sourceId = this.sourceId;
            SurfaceOutput surfaceOutput = new SurfaceOutput(surface, sourceId, size, cropRect, outputRect);
            ConsumerLink link = new ConsumerLink(consumer, 1);
            Executor executor = D1_2.m();
            HandlerHolder holder = surfaceOutput.processor;
            holder.executor.addListener(link, executor);
            // A consumer takes one output at most, so a second apply on the same consumer fails
            // this check with the given message.
            AppUtils.checkState("Consumer can only be linked once.", consumer.surfaceOutput == null);
            consumer.surfaceOutput = surfaceOutput;
            return Futures.immediateFuture(surfaceOutput);
        } catch (DeferrableSurface.SurfaceClosedException e) {
            return new FailedFuture(1, e);
        }
    }
}
