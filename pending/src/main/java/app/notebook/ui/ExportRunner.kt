package app.notebook.ui

import exporting.showExportOptions

private suspend fun runExport(reader: BookReaderView, action: String) {
    // isLandscape doubles as a busy flag: a second call returns while one is running. Every exit
    // path, including thrown errors, clears it.
    if (reader.isLandscape) return
    reader.isLandscape = true
    val withVideo = action == "exportVideo" && reader.animateChanges
    try {
        if (action == "exportPDF") {
            reader.reset()
        } else {
            reader.awaitAndFinish()
        }
    } catch (e: Throwable) {
        reader.isLandscape = false
        throw e
    }

    try {
        // If a drag is in progress, the export is abandoned without showing options.
        if (reader.isDragging) {
            reader.isLandscape = false
            return
        }
        reader.isFullyLaidOut = action == "exportVideo"
        showExportOptions(reader.activity, reader.book, reader.layoutSpec, reader.dataSource,
            reader.coverRenderer, reader.loader, action == "exportVideo", reader.edgeStyleStart,
            ExportTask(reader, action, withVideo))
    } catch (e: Throwable) {
        reader.isLandscape = false
        throw e
    }

    reader.isLandscape = false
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
