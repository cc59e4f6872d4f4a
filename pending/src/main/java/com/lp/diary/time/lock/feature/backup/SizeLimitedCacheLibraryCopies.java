package com.lp.diary.time.lock.feature.backup;

import android.os.SystemClock;

import cache.CacheEntry;
import polling.PollingState;
import tracking.ActiveOperations;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SizeLimitedCache's LRU map (get, put, trimToSize over a library cache entry), polling delay and
 * failure-batching roles, moved here verbatim: copies of library internals (an LRU cache, a polling
 * policy, a load-error batcher) that nothing in the app builds or calls; the app uses only the File
 * constructor, ensureCapacity and toStorageFailure. It stays in pending/ (README: What stays in pending/).
 */
final class SizeLimitedCacheLibraryCopies {
    public Object store;
    public long threshold;
    public long currentSize;

    public int sizeOf(Object object) {
        return 1;
    }

    public void entryRemoved(Object object, Object newObject) {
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
            this.currentSize -= value == null ? 0 : value.size;
            Object key = entry.getKey();
            it.remove();
            entryRemoved(key, value == null ? null : value.value);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
