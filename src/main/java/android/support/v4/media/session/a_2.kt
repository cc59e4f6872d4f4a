package android.support.v4.media.session

import app.notebook.DiaryFileResolver
import app.notebook.ui.NotebookHost
import app.notebook.ui.PageLayoutOptions
import app.notebook.ui.ShelfCache
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem
import com.lp.diary.time.lock.feature.panel.background.BgGroup
import com.lp.diary.time.lock.feature.panel.background.ColorBg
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

    /**
     * The background panel's catalogue: the plain light colours, then the dark blue-black pair
     * (ids as diaries store them in bgId). Ids of image backgrounds (watercolor_*, grid_*) have
     * no entry here, so lookups of them find nothing and leave the page as it is.
     */
    @JvmStatic
    fun A(): ArrayList<BgGroup> {
        fun light(id: String, color: String) =
            ColorBg(color, id, false, "#333333", "#888888", "#C8C8C8", "#FFFFFF")
        fun dark(id: String, color: String) =
            ColorBg(color, id, true, "#F2F2F2", "#A0A8B8", "#4A5468", "#232B3B", "#2A3446")
        return arrayListOf(
            BgGroup("Colour", arrayListOf<Any>(
                light("color_0", "#F5F8F2"), light("color_1", "#FFF8E7"), light("color_2", "#FDEDEC"),
                light("color_4", "#E8F1FA"), light("color_5", "#F1ECF8"), light("color_6", "#EAF6EF"),
                light("color_7", "#FFF1E0"), light("color_8", "#F2F2F2"),
            )),
            BgGroup("Dark", arrayListOf<Any>(
                dark("color_black_blue_more", "#1B2230"), dark("color_black_blue_less", "#2A3446"),
            )),
        )
    }

    /** The catalogue's background with id [bgId], or null for a null or unknown id. */
    @JvmStatic
    fun i(bgId: String?): BackgroundItem? =
        A().flatMap { it.bgDataList }.map { it as BackgroundItem }.firstOrNull { it.id == bgId }
}
