package camera;

import callbacks.DistributedVerificationResult;

import androidx.camera.core.impl.t0_2;
import androidx.camera.core.impl.Quirks;

import java.util.concurrent.Executor;

import com.google.android.gms.internal.measurement.D1_2;

// CameraInitializer's static block as first written: CameraX's QuirkSettingsHolder (t0_2) observer
// that loads the device quirks. CameraX is not served (stubs/ stand in for it); CameraInitializer
// now starts from the empty quirk list. Moved verbatim; this file stays in pending.
final class CameraInitializerLibraryCopies {
    static {
        t0_2 instance = t0_2.c;
        Executor executor2 = D1_2.m();
        BitmapCache bitmapCache = new BitmapCache(0);
        // Throws NullPointerException if t0_2.c is null, before the callback is registered.
        instance.getClass();
        DistributedVerificationResult distributedVerificationResult = new DistributedVerificationResult(3, bitmapCache);
        // Registers the callback on the executor from D1_2.m() once, when the class loads.
        instance.a.l(executor2, distributedVerificationResult);
    }
}
