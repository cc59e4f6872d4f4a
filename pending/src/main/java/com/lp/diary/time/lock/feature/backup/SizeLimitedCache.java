package com.lp.diary.time.lock.feature.backup;

import android.os.SystemClock;

import cache.CacheEntry;
import app.diary.content.FileActionTask;
import app.callbacks2.Closeables;
import kotlin.jvm.functions.Function0;
import polling.PollingState;
import tracking.ActiveOperations;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * store holds a different type depending on the constructor. Each method casts store to the type
 * it needs and throws ClassCastException on a mismatch, so call only the methods that match how
 * the instance was built.
 */
public class SizeLimitedCache {
    public Object store;
    public long threshold;
    public long currentSize;

    public SizeLimitedCache(long limit) {
        // Access order is on, so get moves an entry to the tail and trimToSize evicts the least
        // recently used entries first.
        this.store = new LinkedHashMap(100, 0.75f, true);
        this.threshold = limit;
    }

    public SizeLimitedCache(File file) {
        this.store = new FileActionTask(file, 5);
        // 0L / 10 is 0, so max is 67108864 (64 MiB). The clamp below leaves currentSize at
        // 67108864.
        long max = Math.max(67108864L, 0L / 10);
        this.currentSize = 0L <= Long.MAX_VALUE - (max < 0 ? 0L : max) ? max >= 0 ? max : 0L : Long.MAX_VALUE;
    }

    public SizeLimitedCache() {
        // Long.MIN_VALUE + 1 is the "unset" marker that recordFailure checks for both fields.
        this.threshold = -9223372036854775807L;
        this.currentSize = -9223372036854775807L;
    }

    public SizeLimitedCache(int i) {
    }

    public void ensureCapacity(long requiredBytes) {
        try {
            // The request is recorded before the check so that toStorageFailure can report it if
            // the write fails later.
            this.currentSize = requiredBytes;
            // store must yield the free bytes as a Long. A null result skips the check.
            Long available = (Long) ((Function0) this.store).invoke();
            if (available != null && available < requiredBytes) {
                // threshold is reported as fileBytes.
                throw new InsufficientBackupStorage(new BackupStorageFailure(this.threshold, requiredBytes, available));
            }
        } catch (Throwable thrown) {
            // Checked exceptions propagate unchanged without being declared.
            throw sneakyThrow(thrown);
        }
    }

    public BackupStorageFailure toStorageFailure(Exception e) {
        if (e instanceof InsufficientBackupStorage) {
            return ((InsufficientBackupStorage) e).getDetails();
        }
        Long available = (Long) ((Function0) this.store).invoke();
        // Only a no-space error, or exactly zero free bytes, counts as a storage failure. Anything
        // else returns null.
        if (!Closeables.isNoSpaceError(e) && (available == null || available != 0)) {
            return null;
        }
        long fileBytes = this.threshold;
        long requiredBytes = this.currentSize;
        long availableBytes;
        if (available != null) {
            availableBytes = available;
        } else {
            availableBytes = 0L;
        }
        return new BackupStorageFailure(fileBytes, requiredBytes, availableBytes);
    }

    public synchronized Object get(Object key) {
        CacheEntry entry;
        entry = (CacheEntry) ((LinkedHashMap) this.store).get(key);
        return entry != null ? entry.value : null;
    }

    public int getRetryDelay() {
        PollingState state = (PollingState) this.store;
        // While busy, polling runs every 700 ms. While idle, the delay grows with time since the
        // first idle call: 1000 ms up to 2 min, 2000 ms up to 5 min, then 4000 ms.
        if (!state.isIdle()) {
            return 700;
        }

        long uptimeMillis = SystemClock.uptimeMillis();
        // A currentSize of -1 means idle timing has not started. Any other starting value is taken
        // as the start time.
        if (this.currentSize == -1) {
            this.currentSize = uptimeMillis;
        }
        long elapsed = uptimeMillis - this.currentSize;
        if (elapsed <= 120000) {
            return 1000;
        } else if (elapsed <= 300000) {
            return 2000;
        } else {
            return 4000;
        }
    }

    public int getCacheTimeout() {
        PollingState state = (PollingState) this.store;
        boolean idle = state.isIdle();
        long limit = this.threshold;
        // A positive threshold caps the timeout, which is 10 s when busy and 30 min when idle. For
        // example, a threshold of 5000 gives 5000 in both cases.
        if (!idle) {
            if (limit > 0) {
                int capped = Math.min((int) limit, 10000);
                return capped;
            }
            return 10000;
        }
        if (limit > 0) {
            int capped = Math.min((int) limit, 1800000);
            return capped;
        }
        return 1800000;
    }

    public int sizeOf(Object object) {
        return 1;
    }

    public void entryRemoved(Object object, Object newObject) {
    }

    public synchronized Object put(Object key, Object value) {
        int size = sizeOf(value);
        // A value whose size reaches threshold is never stored and entryRemoved is called at once.
        // Any existing entry under key stays in place.
        if (size >= this.threshold) {
            entryRemoved(key, value);
            return null;
        }
        // A null value maps key to null and adds no size.
        if (value != null) {
            this.currentSize += size;
        }
        CacheEntry previous = (CacheEntry) ((LinkedHashMap) this.store).put(key, value == null ? null : new CacheEntry(size, value));
        if (previous != null) {
            this.currentSize -= previous.size;
            // entryRemoved fires for the replaced value only when it differs from the new one.
            if (!previous.value.equals(value)) {
                entryRemoved(key, previous.value);
            }
        }
        trimToSize(this.threshold);
        return previous != null ? previous.value : null;
    }

    /**
     * Collects failures into one exception. The first is kept in store and later ones are added to
     * it as suppressed. Each call also sets currentSize to now + 50 ms.
     */
    public void recordFailure(Exception failure) {
        try {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (((Exception) this.store) == null) {
                this.store = failure;
            }
            // The 200 ms deadline is set only while ActiveOperations reports nothing pending.
            // Until then, failures keep accumulating.
            if (this.threshold == -9223372036854775807L && ActiveOperations.pendingCount.get() <= 0) {
                this.threshold = 200 + elapsedRealtime;
            }
            long deadline = this.threshold;
            if (deadline != -9223372036854775807L && elapsedRealtime >= deadline) {
                Exception e = (Exception) this.store;
                // addSuppressed rejects self-suppression, so the first failure is never added to
                // itself.
                if (e != failure) {
                    e.addSuppressed(failure);
                }
                Exception e2 = (Exception) this.store;
                // State is reset before the throw so the next failure starts a new batch.
                this.store = null;
                this.threshold = -9223372036854775807L;
                this.currentSize = -9223372036854775807L;
                throw e2;
            }
            this.currentSize = 50 + elapsedRealtime;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public synchronized void trimToSize(long maxSize) {

        // currentSize must equal the sum of the stored entry sizes, otherwise next() can run on an
        // empty map.
        while (this.currentSize > maxSize) {
            Iterator it = ((LinkedHashMap) this.store).entrySet().iterator();
            Map.Entry entry = (Map.Entry) it.next();
            CacheEntry value = (CacheEntry) entry.getValue();
            this.currentSize -= value.size;
            Object key = entry.getKey();
            it.remove();
            entryRemoved(key, value.value);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
