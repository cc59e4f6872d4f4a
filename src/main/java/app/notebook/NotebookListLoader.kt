/*
 * Reads notebook records, keeps those with status 1 and a uuid that NotebookUtils.isSafeFileName
 * accepts, and builds a Notebook from each record's parsed properties.
 */
package app.notebook

import app.feature.AppBridge
import app.diary.importer.NotebookImportUtils
import notebook.BookFile
import notebook.CoverStyle
import notebook.Notebook
import notebook.NotebookConfiguration

class NotebookListLoader() {
    fun load(): List<Notebook> {
        return AppBridge.getDatabase().dataHolder().listNoteBooks().filter { record ->
            record.status == 1 && NotebookUtils.isSafeFileName(record.uuid)
        }.map { record ->
            val config = record.properties?.let {
                /**
                 * Missing or unparsable properties fall back to a default cover and book file, so
                 * one bad record still yields a notebook.
                 */
                try {
                    NotebookImportUtils.parseNotebook(it)
                } catch (exception: Exception) {
                    null
                }
            } ?: NotebookConfiguration(CoverStyle(), BookFile())
            Notebook(record.uuid, record.name, record.sortNum, config.cover, config.pageOptions)
        }
    }
}
