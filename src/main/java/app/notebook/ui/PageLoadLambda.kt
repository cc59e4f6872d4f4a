/*
 * Prepares an export preview by loading reading preferences, seeding export options once,
 * rendering frames on the exporter's dispatcher, and then building a BookExporter and starting the
 * export with a session callback. Each step writes its result into the shared ExportViewModel. The
 * generation number guards against stale requests: failures are reported, and the job is cleared,
 * only while this request's generation still matches the exporter's.
 */
package app.notebook.ui

import imaging.BitmapUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import notebook.NotebookVideoOptions
import notebook.NotebookVideoPreferences

internal class PageLoadLambda(
    private val exporter: ExportViewModel,
    private val generation: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val config = exporter.readingPreferences.load()
            // Stops here if the scope was cancelled while the preferences were loading.
            scope.ensureActive()
            // Options are seeded only while needsRefresh is false; when no video preferences are
            // saved, default options with preset 1 are used.
            if (!exporter.needsRefresh) {
                val queued = config.videoExport
                    ?: NotebookVideoPreferences(NotebookVideoOptions(), 1)
                val adjusted = queued.applyPreset()
                exporter.options = adjusted.options
                exporter.durationIndex = adjusted.preset
                exporter.needsRefresh = true
                exporter.refreshUi()
            }
            val layout = config.applyTo(exporter.book.pageOptions.layoutFor((exporter.strings.b as PageLayoutOptions).pageModel))
            exporter.settings = layout
            val frames = withContext(exporter.dispatcher, RenderJob(exporter))
            scope.ensureActive()
            exporter.previewImage = frames.first
            val renderer = BookExporter(
                exporter.activity,
                exporter.book,
                exporter.repository,
                exporter.fileResolver,
                layout,
                exporter.renderer.catalog.findPaperById(exporter.book.pageOptions.paperColor),
                BitmapUtils.prepare(frames.first, true),
                frames.second,
            )
            exporter.previewSession = renderer.imageLoader
            renderer.export(SessionCallback(generation, exporter))
        } catch (e: Exception) {
            // Cancellation is not reported as a failure, and neither is any error from a
            // superseded generation.
            if (e !is CancellationException && generation == exporter.generation) exporter.onPreparationFailed(e)
        } finally {
            // Only the latest request may clear the job and refresh the UI
            if (generation == exporter.generation) {
                exporter.prepareJob = null
                exporter.refreshUi()
            }
        }
    }
}
