/*
 * Repeatedly writes the owner's pending settings to its store until they equal the last saved
 * copy, always keeping the stored videoExport value over the requested one. After each save
 * startOption is called; any failure other than cancellation rolls settings back to savedSettings,
 * refreshes the views and reports through endOption.
 */
package app.notebook.ui

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

private class StateSyncJob(
    private val owner: ExportDialog,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        try {
            // Looping rather than saving once picks up settings changed by the owner while a save
            // was in progress; each pass ends with both fields holding the same videoExport, so
            // only other changes keep the loop going.
            while (owner.settings != owner.savedSettings) {
                val requested = owner.settings
                val current = owner.store.load()
                val nextSettings = requested.copy(videoExport = current.videoExport)
                owner.store.save(nextSettings)
                owner.settings = owner.settings.copy(videoExport = nextSettings.videoExport)
                owner.savedSettings = nextSettings
                owner.startOption(nextSettings)
            }
        } catch (error: Exception) {
            // Cancellation is rethrown so a cancelled sync neither reverts settings nor reports an
            // error.
            if (error is CancellationException) throw error
            owner.settings = owner.savedSettings
            owner.updateViews()
            owner.endOption(error)
        }
    }
}
