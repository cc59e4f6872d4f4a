/*
 * Builds an upload ProgressCallback whose Ref holders keep the last reported progress, time and
 * byte count between calls. The caller can read responseStartTime afterwards. Reports are
 * throttled to one per second and regressions are skipped.
 */
package app.webdav

import android.os.SystemClock
import android.util.Log
import app.progress.ProgressCallback
import app.progress2.ProgressListener
import kotlin.jvm.internal.Ref

internal fun uploadProgressCallback(
    lastProgress: Ref.FloatRef,
    lastReportTime: Ref.LongRef,
    lastBytesWritten: Ref.LongRef,
    progressListener: ProgressListener?,
    responseStartTime: Ref.LongRef,
    url: String,
    startTime: Long,
) = ProgressCallback { bytesWritten, contentLength, done ->
    if (contentLength <= 0L) return@ProgressCallback
    // For example, 250 of 1000 bytes gives 0.25. The progress is clamped so it never leaves 0 to
    // 1.
    val rawProgress = (bytesWritten.toFloat() / contentLength).coerceIn(0f, 1f)
    val now = SystemClock.elapsedRealtime()
    // A finished body is reported as 0.99 rather than 1, so this callback never signals full
    // completion.
    val progress = if (done) 0.99f else rawProgress
    if (!done && progress < lastProgress.element) {
        Log.i(
            "CloudDrive",
            "${Thread.currentThread().name}:putWithProgress ignore regressed progress progressPercent:$rawProgress lastReportedProgress:${lastProgress.element} bytesWritten:$bytesWritten contentLength:$contentLength"
        )
        return@ProgressCallback
    }
    // The done call always reports. While lastReportTime is still 0, the gap from now is normally
    // at least 1000 ms, so the first call also reports.
    if (done || now - lastReportTime.element >= 1000L) {
        val deltaTimeMs = if (lastReportTime.element > 0L) now - lastReportTime.element else 0L
        val deltaBytes = bytesWritten - lastBytesWritten.element
        // For example, 500000 bytes over 1250 ms gives 400000 bytes per second. The first report
        // has no time delta, so its speed is 0.
        val speedBytesPerSec = if (deltaTimeMs > 0) (deltaBytes * 1000L) / deltaTimeMs else 0L
        lastProgress.element = progress
        lastReportTime.element = now
        lastBytesWritten.element = bytesWritten
        progressListener?.onProgress(progress)
        if (done) {
            responseStartTime.element = now
            Log.i(
                "CloudDrive",
                "${Thread.currentThread().name}:putWithProgress request body written, waiting response url:$url uploadElapsedMs:${now - startTime}"
            )
        }
        val elapsedMs = now - startTime
        Log.i(
            "CloudDrive",
            "${Thread.currentThread().name}:putWithProgress progressPercent:$rawProgress bytesWritten:$bytesWritten contentLength:$contentLength done:$done elapsedMs:$elapsedMs deltaTimeMs:$deltaTimeMs deltaBytes:$deltaBytes speedBytesPerSec:$speedBytesPerSec"
        )
    }
}
