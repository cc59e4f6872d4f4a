package app.notebook.callback

import java.io.File

/** Told about a notebook video the export dialog produced. */
fun interface ExportCallback {
    fun onExported(file: File)
}
