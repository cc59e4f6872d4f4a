package camera;

import callbacks.DistributedVerificationResult;

import androidx.camera.core.impl.t0_2;
import androidx.camera.core.impl.v0_2;

import app.lifecycle.task.Executor2;

import com.google.android.gms.internal.measurement.D1_2;

/**
 * Volatile, so a value written on one thread is visible to readers on other threads.
 */
public abstract class CameraInitializer {
    public static volatile v0_2 config;

    static {
        t0_2 instance = t0_2.c;
        Executor2 executor2 = D1_2.m();
        BitmapCache bitmapCache = new BitmapCache(0);
        // Throws NullPointerException if t0_2.c is null, before the callback is registered.
        instance.getClass();
        DistributedVerificationResult distributedVerificationResult = new DistributedVerificationResult(3, bitmapCache);
        // Registers the callback on the executor from D1_2.m() once, when the class loads.
        instance.a.l(executor2, distributedVerificationResult);
    }
}
