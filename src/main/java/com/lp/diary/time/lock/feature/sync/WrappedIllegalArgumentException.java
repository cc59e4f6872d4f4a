package com.lp.diary.time.lock.feature.sync;

/**
 * IllegalArgumentException that wraps another throwable as its cause.
 */
public final class WrappedIllegalArgumentException extends IllegalArgumentException {
    /**
     * The message is taken from the cause, as Throwable(cause) does.
     */
    public WrappedIllegalArgumentException(Throwable cause) {
        super(cause);
    }
}
