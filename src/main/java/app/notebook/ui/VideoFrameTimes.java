/*
 * Opens a video file to find a size cap and, when frame-count metadata exists, every sample
 * timestamp of its first video track. The constructor reads width, height and frame count through
 * MediaMetadataRetriever, then calls readSampleTimes, which walks the samples with a separate
 * MediaExtractor. The retriever stays open until close, and it is released early if construction
 * fails.
 */
package app.notebook.ui;

import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;

import kotlin.ranges.IntProgressionIterator;
import kotlin.text.StringsKt;
import app.util6.ArchiveUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;

public final class VideoFrameTimes implements AutoCloseable {
    public final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    public final long[] sampleTimes;
    public final int sampleCount;

    /**
     * Returns exactly sampleCount times, sorted in ascending order. It returns null if no track is
     * video, or if the track holds more or fewer samples than expected. For example, an expected 3
     * with samples at 0, 66666 and 33333 gives [0, 33333, 66666].
     */
    public static long[] readSampleTimes(File sourceFile, int sampleCount) {
        try {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(sourceFile.getPath());
                Iterator iterator = ArchiveUtils.INSTANCE.rangeUntil(0, extractor.getTrackCount()).iterator();
                Object track;
                String string;
                // Find the first track whose MIME type is a video type.
                do {
                    // If every track is checked without a video MIME type, track ends as null and
                    // the method returns null.
                    if (!((IntProgressionIterator) iterator).hasNext()) {
                        track = null;
                        break;
                    }
                    track = ((IntProgressionIterator) iterator).next();
                    string = extractor.getTrackFormat(((Number) track).intValue()).getString("mime");
                } while (string == null || !StringsKt.startsWith(string, "video/", false));
                Integer videoTrack = (Integer) track;
                if (videoTrack != null) {
                    extractor.selectTrack(videoTrack);
                    long[] times = new long[sampleCount];
                    int count = 0;
                    while (extractor.getSampleTrackIndex() >= 0) {
                        // The count is checked before the write, so a sample beyond sampleCount
                        // returns null instead of overrunning the array.
                        if (count == sampleCount) {
                            return null;
                        }
                        times[count] = extractor.getSampleTime();
                        extractor.advance();
                        count++;
                    }
                    if (count != sampleCount) {
                        return null;
                    }
                    if (sampleCount > 1) {
                        Arrays.sort(times);
                    }
                    return times;
                }
                return null;
            } finally {
                // The extractor is released on every path, including the early null returns and
                // thrown errors.
                extractor.release();
            }
        } catch (Throwable th) {
            // Checked exceptions from the extractor pass through unwrapped. sneakyThrow never
            // returns; the throw only ends this path.
            throw sneakyThrow(th);
        }
    }

    public VideoFrameTimes(File file, int samplesWanted) throws java.io.IOException {
        try {
            this.retriever.setDataSource(file.getPath());
            // Keys 18 and 19 are the width and height entries. Absent or non-numeric text counts
            // as 0.
            String widthText = this.retriever.extractMetadata(18);
            Integer parsedWidth;
            int width = (widthText != null && (parsedWidth = StringsKt.toIntOrNull(widthText)) != null) ? parsedWidth : 0;
            String heightText = this.retriever.extractMetadata(19);
            Integer parsedHeight;
            int height = (heightText != null && (parsedHeight = StringsKt.toIntOrNull(heightText)) != null) ? parsedHeight : 0;
            int intValue = Math.max(width, height);
            // With 1024 wanted, a 1920x1080 video gives 1024 and a 640x360 video gives 640. If
            // both sizes are unknown, the result is 1024.
            this.sampleCount = Math.min(samplesWanted, intValue <= 0 ? samplesWanted : intValue);
            String frameCountText = this.retriever.extractMetadata(32);
            int frameCount = 0;
            if (frameCountText != null) {
                Integer parsedFrameCount = StringsKt.toIntOrNull(frameCountText);
                if (parsedFrameCount != null) {
                    frameCount = parsedFrameCount;
                }
            }
            // A missing or zero frame count skips the extractor and leaves sampleTimes null. Key
            // 32 is the video frame count, which readSampleTimes must match exactly.
            this.sampleTimes = frameCount > 0 ? readSampleTimes(file, frameCount) : null;
        } catch (Throwable th) {
            // A constructor that throws hands back no object to close, so the retriever is
            // released here before rethrowing.
            this.retriever.release();
            throw th;
        }
    }

    /** The sorted sample times in microseconds (Kotlin: frameTimesUs), or null; see sampleTimes. */
    public final long[] getFrameTimesUs() {
        return this.sampleTimes;
    }

    /**
     * The longest side, in pixels, a decoded frame is scaled to (Kotlin: maxSize): sampleCount,
     * the wanted size capped by the video's larger dimension.
     */
    public final int getMaxSize() {
        return this.sampleCount;
    }

    @Override
    public final void close() throws java.io.IOException {
        this.retriever.release();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked because of erasure, so the original throwable is thrown as
        // is.
        throw (T) thrown;
    }
}
