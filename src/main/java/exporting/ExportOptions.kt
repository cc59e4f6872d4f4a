package exporting

import android.view.View
import androidx.work.impl.model.l_2
import app.notebook.DiaryFileResolver
import app.notebook.ui.ExportViewModel
import app.notebook.ui.NotebookPdfExportDialog
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import dev.obtafen.ui.CoverRenderer
import notebook.Notebook
import notebook.NotebookReadingPreferences
import notebook.ReadingNoticeRepository

/**
 * Opens the export options of [item]: the video export dialog when [preferExport] is set, the PDF
 * export dialog otherwise. [insertPage] runs once when the opened dialog is dismissed.
 */
fun showExportOptions(
    currentActivity: NotebookActivity,
    item: Notebook,
    settings: ReadingNoticeRepository,
    bookStore: DiaryFileResolver?,
    coverRenderer: CoverRenderer,
    stringsRes: l_2,
    preferExport: Boolean,
    firstTheme: render.PageSource,
    insertPage: () -> Any?,
) {
    if (!preferExport) {
        NotebookPdfExportDialog(currentActivity, item, settings, bookStore, coverRenderer, stringsRes, firstTheme, insertPage).show()
        return
    }
    val preferences = object : app.notebook.prefs.PageSource() {
        override suspend fun load(): NotebookReadingPreferences = firstTheme.loadLayoutState()
        override suspend fun save(preferences: NotebookReadingPreferences) = firstTheme.saveLayoutState(preferences)
    }
    val dialog = ExportViewModel(currentActivity, item, settings, bookStore, coverRenderer, stringsRes, preferences, null)
    dialog.show()
    // The video dialog keeps its own dismiss listener, so its end is seen as its window leaving.
    dialog.window?.decorView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}
        override fun onViewDetachedFromWindow(v: View) {
            v.removeOnAttachStateChangeListener(this)
            insertPage()
        }
    })
}
