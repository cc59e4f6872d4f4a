package android.support.v4.media.session

import app.notebook.DiaryFileResolver
import app.notebook.ui.NotebookHost
import app.notebook.ui.PageLayoutOptions
import app.notebook.ui.ShelfCache
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import notebook.NotebookCallbacks
import notebook.ReadingNoticeRepository
import render.PageSource

/** The app's own factory (under a library package name) that builds the notebook screen host. */
object a_2 {
    @JvmStatic
    fun h(
        activity: NotebookActivity,
        settings: ReadingNoticeRepository,
        bookStore: DiaryFileResolver,
        prefs: PageLayoutOptions,
        config: NotebookCallbacks,
        firstTheme: PageSource,
        secondTheme: PageSource,
        notebookProvider: ShelfCache,
    ): NotebookHost = NotebookHost(activity, settings, bookStore, prefs, config, firstTheme, secondTheme, notebookProvider)

    /**
     * First sort number for [count] new rows appended after the stored maximum [maxSort]
     * (null when the table is empty, so numbering starts at 0). The rows take start until
     * start + count - 1; a range past Int.MAX_VALUE throws ArithmeticException.
     */
    @JvmStatic
    fun e(maxSort: Int?, count: Int): Int {
        require(count >= 0) { "count < 0: $count" }
        val start = if (maxSort == null) 0 else Math.addExact(maxSort, 1)
        Math.addExact(start, count)
        return start
    }
}
