/*
 * Turns byte counts from a Google API media download into throttled progress reports for a shared
 * DownloadState. The caller keeps totalBytes and bytesDownloaded current and sets progressState.
 * Each state change from the downloader then runs publishProgress. It computes a 0..1 fraction and
 * drops reports less than a second apart unless the download is complete. It then estimates the
 * full size from the fraction, raises the state's shared byte counter to that estimate and passes
 * the result to the state's client.
 */
package app.download.progress

import app.clouddrive.DownloadState
import app.http.url.ActionHolder
import app.http.url.ApiResponse
import app.http.url.BackupPresenter
import com.google.api.client.googleapis.media.MediaHttpDownloader
import kotlin.math.max

class DownloadProgressTracker(
    holder: ActionHolder,
    backupService: BackupPresenter?,
) {

    val downloadRequest = if (backupService != null) ApiResponse(
        holder,
        backupService
    ) else ApiResponse(holder, null)

    var downloadState = MediaHttpDownloader.DownloadState.NOT_STARTED
    val lastReportedBytes: Long = -1L
    var progressState: DownloadState? = null
    var totalBytes: Long = 0
    var bytesDownloaded: Long = 0
    var chunkSize = 32 * 1024 * 1024

    /**
     * Called when the state of the download changes.
     * @param newState The new state of the downloader.
     */
    fun onDownloadStateChanged(newState: MediaHttpDownloader.DownloadState) {
        downloadState = newState
        publishProgress()
    }
    private fun publishProgress() {
        // Nothing is reported until progressState has been set.
        val state = progressState ?: return
        // A zero total gives 0 instead of dividing by zero; for example, 1,000,000 of 4,000,000
        // bytes gives 0.25.
        val progress = if (totalBytes == 0L) 0f else (bytesDownloaded.toDouble() / totalBytes).toFloat()
        val rawProgress = progress.takeIf { it.isFinite() }
        if (rawProgress == null) return

        val normalized = rawProgress.coerceIn(0f, 1f)
        val now = System.currentTimeMillis()
        // Report at most once per second until the download is complete
        if (state.cancelFlag.element && normalized < 1f && now - state.lastSize.element < 1000L){
            return
        }
        // cancelFlag.element marks that a report has been sent, and lastSize.element stores its
        // time in milliseconds, so the check above drops the next incomplete report for 1000 ms.
        state.cancelFlag.element = true
        state.lastSize.element = now
        val bytesHint = bytesDownloaded.takeIf { it > 0 }
        val downloadedCounter = state.downloadedBytes
        var resolvedBytes: Long? = state.client.getSignificantBytes(downloadedCounter)
        if (bytesHint != null && bytesHint > 0L && normalized >= 0.001f) {
            // Extrapolates the full size from the fraction: 1,000,000 bytes at 0.25 gives
            // 4,000,000. Fractions below 0.001 and estimates under 512 bytes are ignored.
            val approxTotal = (bytesHint / normalized).toLong().takeIf { it >= 512L }
            if (approxTotal != null) {
                resolvedBytes = max(
                    resolvedBytes ?: approxTotal,
                    max(approxTotal, bytesHint),
                )
            }
        }
        if (resolvedBytes != null && resolvedBytes >= 512L) {
            // Raise the shared counter to at least resolvedBytes
            var previousBytes: Long
            // Compare-and-set loop that exits when the counter already holds at least
            // resolvedBytes or when the swap succeeds. It retries if another thread changed the
            // counter in between, so the counter only ever grows here.
            while (true) {
                previousBytes = downloadedCounter.get()
                val candidate = max(previousBytes, resolvedBytes)
                if (candidate == previousBytes || downloadedCounter.compareAndSet(previousBytes, candidate)) {
                    break
                }
            }
        }
        // Read again after the update, so the report carries whatever value the counter holds now,
        // including raises made by other threads.
        val effectiveBytes = state.client.getSignificantBytes(downloadedCounter)
        state.client.reportDownloadProgress(
            fileId = state.fileId,
            callback = state.callback,
            progress = normalized,
            overrideBytes = bytesHint,
            overrideBytesTotal = effectiveBytes,
            startTimeMillis = state.startTime,
            source = "sdkProgress",
        )
    }
}
