// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.impl;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

/** A value that observers are told of, on their executor, whenever it changes. */
public interface Observable<T> {
    ListenableFuture<T> fetchData();

    void addObserver(Executor executor, Observer<? super T> observer);

    void removeObserver(Observer<? super T> observer);

    /** Told of each new value, or of the error that replaced it. */
    interface Observer<T> {
        void onNewData(T value);

        void onError(Throwable t);
    }
}
