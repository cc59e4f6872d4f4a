// Stands in for the Honor MediaData Kit's MediaUtils (com.hihonor.mcs:media-datacenter, a vendor SDK
// no registry serves): only the stream skip its Utils calls.
package com.hihonor.mcs.media.datacenter.livephoto;

import java.io.IOException;
import java.io.InputStream;

final class MediaUtils {
    private MediaUtils() {
    }

    /**
     * Skips up to count bytes of in, going on while skip makes progress and reading a byte when it
     * does not; returns how many were skipped, fewer only at the end of the stream.
     */
    static long skipStream(InputStream in, long count) throws IOException {
        long skipped = 0;
        while (skipped < count) {
            long step = in.skip(count - skipped);
            if (step > 0) {
                skipped += step;
            } else if (in.read() >= 0) {
                skipped++;
            } else {
                break;
            }
        }
        return skipped;
    }
}
