/*
 * Holds an untyped store and two long counters whose meaning depends on which constructor was
 * used. The long-limit constructor makes store an access-ordered map with that limit in threshold.
 * The File constructor wraps the file in a FileActionTask and starts currentSize at a fixed byte
 * figure. ensureCapacity and toStorageFailure treat store as a Function0 that returns the
 * available bytes as a nullable Long, record the requested size in currentSize and report
 * shortfalls as BackupStorageFailure, with threshold standing in as the file size.
 */
package com.lp.diary.time.lock.feature.backup;

import android.os.SystemClock;

import app.diary.content.FileActionTask;
import app.callbacks2.Closeables;
import kotlin.jvm.functions.Function0;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SizeLimitedCache {
    public Object store;
    public long threshold;
    public long currentSize;

    public SizeLimitedCache(long limit) {
        // With accessOrder true, each get moves its entry to the end, so iteration starts at the
        // least recently used entry.
        this.store = new LinkedHashMap(100, 0.75f, true);
        this.threshold = limit;
    }

    public SizeLimitedCache(File file) {
        this.store = new FileActionTask(file, 5);
        // 0L / 10 is 0, so max is 67108864 (2^26, or 64 MiB).
        long max = Math.max(67108864L, 0L / 10);
        // Clamps max to the range 0 to Long.MAX_VALUE. For 67108864 the value comes through
        // unchanged, and threshold stays 0.
        this.currentSize = 0L <= Long.MAX_VALUE - (max < 0 ? 0L : max) ? max >= 0 ? max : 0L : Long.MAX_VALUE;
    }

    public SizeLimitedCache() {
        // -9223372036854775807 is Long.MIN_VALUE + 1, and both counters start there.
        this.threshold = -9223372036854775807L;
        this.currentSize = -9223372036854775807L;
    }

    public SizeLimitedCache(int i) {
    }

    public void ensureCapacity(long requiredBytes) {
        try {
            // Stored before the check, so toStorageFailure can later report this request even when
            // no shortfall is found now.
            this.currentSize = requiredBytes;
            Long available = (Long) ((Function0) this.store).invoke();
            // A null reading means unknown space and lets the call pass. For example, a request
            // for 500 with 200 available throws a failure of (threshold, 500, 200).
            if (available != null && available < requiredBytes) {
                throw new InsufficientBackupStorage(new BackupStorageFailure(this.threshold, requiredBytes, available));
            }
        } catch (Throwable thrown) {
            // Every throwable, including the shortfall thrown just above, reaches the caller
            // unchanged.
            throw sneakyThrow(thrown);
        }
    }

    public BackupStorageFailure toStorageFailure(Exception e) {
        // A shortfall thrown by ensureCapacity already carries its own numbers, so they are
        // returned as they are.
        if (e instanceof InsufficientBackupStorage) {
            return ((InsufficientBackupStorage) e).getDetails();
        }
        Long available = (Long) ((Function0) this.store).invoke();
        // Builds a failure only for a recognized no-space error or when exactly 0 bytes are free.
        // Any other exception returns null.
        if (!Closeables.isNoSpaceError(e) && (available == null || available != 0)) {
            return null;
        }
        long fileBytes = this.threshold;
        long requiredBytes = this.currentSize;
        long availableBytes;
        if (available != null) {
            availableBytes = available;
        } else {
            // A null reading is reported as 0 bytes available.
            availableBytes = 0L;
        }
        return new BackupStorageFailure(fileBytes, requiredBytes, availableBytes);
    }

    // get, getRetryDelay and getCacheTimeout copy library internals: see SizeLimitedCacheLibraryCopies.java.

    public int sizeOf(Object object) {
        // Each entry weighs 1 by default. Subclasses can override this to weigh entries
        // differently.
        return 1;
    }

    /**
     * Empty hook that subclasses can override to act when an entry leaves the cache.
     */
    public void entryRemoved(Object object, Object newObject) {
    }

    // put, recordFailure and trimToSize copy library internals: see SizeLimitedCacheLibraryCopies.java.

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown without
        // wrapping. The RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
