// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.impl;

import android.view.Surface;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * A surface that a use case hands to the camera once it exists. It counts its users; once
 * closed it gives out no surface, and it is released when closed with no user left.
 */
public abstract class DeferrableSurface {
    private final Object mLock = new Object();
    private int mUseCount;
    private boolean mClosed;

    /** The surface, made by the use case that owns this. */
    protected abstract ListenableFuture<Surface> provideSurface();

    /** The surface, or a future failed with SurfaceClosedException once this is closed. */
    public final ListenableFuture<Surface> getSurface() {
        synchronized (mLock) {
            if (mClosed) {
                return Futures.immediateFailedFuture(
                        new SurfaceClosedException("DeferrableSurface already closed.", this));
            }
            return provideSurface();
        }
    }

    public void incrementUseCount() throws SurfaceClosedException {
        synchronized (mLock) {
            if (mUseCount == 0 && mClosed) {
                throw new SurfaceClosedException("Cannot begin use on a closed surface.", this);
            }
            mUseCount++;
        }
    }

    public void decrementUseCount() {
        synchronized (mLock) {
            if (mUseCount == 0) {
                throw new IllegalStateException("Decrementing use count occurs more times than incrementing");
            }
            mUseCount--;
        }
    }

    public void close() {
        synchronized (mLock) {
            mClosed = true;
        }
    }

    public boolean isClosed() {
        synchronized (mLock) {
            return mClosed;
        }
    }

    public int getUseCount() {
        synchronized (mLock) {
            return mUseCount;
        }
    }

    /** The surface was closed before it could be used. */
    public static final class SurfaceClosedException extends Exception {
        private final DeferrableSurface mDeferrableSurface;

        public SurfaceClosedException(String message, DeferrableSurface surface) {
            super(message);
            mDeferrableSurface = surface;
        }

        public DeferrableSurface getDeferrableSurface() {
            return mDeferrableSurface;
        }
    }
}
