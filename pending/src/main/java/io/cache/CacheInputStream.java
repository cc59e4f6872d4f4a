/*
 * Reads a wrapped InputStream through a ByteCache. Each read first loads from input whatever is
 * missing up to the bytes it needs, then serves them from the cache and advances streamPosition by
 * what it returned. Positions below the cached length are read again from the cache without
 * touching input, and close empties the cache.
 */
package io.cache;

import memory.ByteCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class CacheInputStream extends ByteStreamBase {
    public ByteCache cache;
    public InputStream input;

    @Override
    public final void close() throws IOException {
        checkClosed();
        this.closed = true;
        ByteCache byteCache = this.cache;
        ((ArrayList) byteCache.blocks).clear();
        byteCache.length = 0L;
    }

    @Override
    public final int read() throws IOException {
        this.bitOffset = 0;
        long position = this.streamPosition;
        ByteCache byteCache = this.cache;
        long cachedLength = byteCache.length;
        if (position >= cachedLength) {
            // Loads the gap plus the byte itself. For example, length 10 and position 12 load 3
            // bytes, indexes 10 to 12; a shorter load means input ended before position, so -1 is
            // returned.
            int items = (int) ((this.streamPosition - cachedLength) + 1);
            if (byteCache.loadFromStream(this.input, items) < items) {
                return -1;
            }
        }
        int value = this.cache.readAt(this.streamPosition);
        if (value >= 0) {
            this.streamPosition++;
        }
        return value;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        this.bitOffset = 0;
        long position = this.streamPosition;
        ByteCache byteCache = this.cache;
        if (position >= byteCache.length) {
            // The load result is not used here; readInto's count decides what is returned, and
            // streamPosition moves only when that count is above zero.
            byteCache.loadFromStream(this.input, (int) ((position - byteCache.length) + length));
        }
        int count = this.cache.readInto(this.streamPosition, buffer, offset, length);
        if (count > 0) {
            this.streamPosition += count;
        }
        return count;
    }
}
