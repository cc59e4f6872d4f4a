// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.impl;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/** Parts of CameraX's LiveData-backed Observable: its value holder and its observer adapter. */
public final class LiveDataObservable {
    private LiveDataObservable() {
    }

    /** A value, or the error that stands in its place. */
    public static final class Result<T> {
        private final T mValue;
        private final Throwable mError;

        private Result(T value, Throwable error) {
            mValue = value;
            mError = error;
        }

        public static <T> Result<T> fromValue(T value) {
            return new Result<>(value, null);
        }

        public static <T> Result<T> fromError(Throwable error) {
            if (error == null) {
                throw new NullPointerException("error");
            }
            return new Result<>(null, error);
        }

        public boolean completedSuccessfully() {
            return mError == null;
        }

        public T getValue() {
            if (!completedSuccessfully()) {
                throw new IllegalStateException("Result contains an error. Does not contain a value.");
            }
            return mValue;
        }

        public Throwable getError() {
            return mError;
        }
    }

    /** Hands each LiveData change to an Observable.Observer on its executor, until disabled. */
    public static final class LiveDataObserverAdapter<T> implements androidx.lifecycle.Observer<Result<T>> {
        final AtomicBoolean mActive = new AtomicBoolean(true);
        final Observable.Observer<? super T> mObserver;
        final Executor mExecutor;

        public LiveDataObserverAdapter(Executor executor, Observable.Observer<? super T> observer) {
            mExecutor = executor;
            mObserver = observer;
        }

        /** Stops delivery: changes not yet handed on are dropped. */
        public void disable() {
            mActive.set(false);
        }

        @Override
        public void onChanged(Result<T> result) {
            mExecutor.execute(() -> {
                if (!mActive.get()) {
                    return;
                }
                if (result.completedSuccessfully()) {
                    mObserver.onNewData(result.getValue());
                } else {
                    mObserver.onError(result.getError());
                }
            });
        }
    }
}
