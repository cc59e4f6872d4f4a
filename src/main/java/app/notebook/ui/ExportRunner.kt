package app.notebook.ui

import exporting.showExportOptions

private suspend fun runExport(reader: BookReaderView, action: String) {
    // A busy flag: a second call returns while one is running. Every exit path, including thrown
    // errors, clears it.
    if (reader.exportRunning) return
    reader.exportRunning = true
    val withVideo = action == "exportVideo" && reader.animated
    try {
        if (action == "exportPDF") {
            reader.reset()
        } else {
            reader.awaitAndFinish()
        }
    } catch (e: Throwable) {
        reader.exportRunning = false
        throw e
    }

    try {
        // If a drag is in progress, the export is abandoned without showing options.
        if (reader.isDragging) {
            reader.exportRunning = false
            return
        }
        reader.isFullyLaidOut = action == "exportVideo"
        showExportOptions(reader.activity, reader.book, reader.layoutSpec, reader.dataSource,
            reader.coverRenderer, reader.loader, action == "exportVideo", reader.edgeStyleStart,
            ExportTask(reader, action, withVideo))
    } catch (e: Throwable) {
        reader.exportRunning = false
        throw e
    }

    reader.exportRunning = false
}

/**
 * The reader menu's export entries ("exportPDF", "exportVideo"), as NotebookCallback launches
 * them in the reader's scope: runs [runExport] for [reader] and [action].
 */
class ExportRunner(private val reader: BookReaderView, private val action: String) {
    suspend operator fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        runExport(reader, action)
    }
}
