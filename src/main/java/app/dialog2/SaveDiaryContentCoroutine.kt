/*
 * Renders one diary onto a PDF page as a suspend body. It loads the diary style, optionally builds
 * a background view, opens a page, draws the header and the HTML content, gathers media items,
 * optionally applies the editor state style, then finishes the page and reports progress 1.0.
 * Working state is shared through editor fields such as yOffset, backgroundView, pendingView and
 * renderError. The finally block clears those views on success and on failure.
 */
package app.dialog2

import app.notebook.ui.StreamingPdfExport
import app.util5.AppUtils.Companion as DimensionUtils
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem as Background
import com.lp.diary.time.lock.feature.panel.background.BgView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class SaveDiaryContentCoroutine(
    val editor: DiaryPdfRenderer,
    val html: String,
    val bgId: String,
    val applyState: Boolean, // whether to apply the text editor state model
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val diary: Diary = editor.diary
        val writer: StreamingPdfExport = editor.pdfWriter
        try {
            DiaryPdfRenderer.loadDiaryStyle(
                editor,
                diary
            )
            // Background
            val bgId: String? = diary.bgId
            // A diary without a bgId falls back to "color_0". A null lookup result means no
            // background view is created.
            val bg: Background? = android.support.v4.media.session.a_2.i(bgId ?: "color_0")
            if (bg != null) {
                val bgView: BgView =
                    DiaryPdfRenderer.runOnMainThread(RichViewFactory(editor, 1)) as BgView
                // Stored on editor so the finally block can hand the view off even if a later step
                // throws.
                editor.backgroundView = bgView
                bgView.refreshBg(bg, true, BitmapSink(editor, 0)::invoke)
            }
            editor.startPdfPage()
            // Header
            val cleaned: String =
                html.removePrefix("<p></p>").removeSuffix("<p></p>")
            DiaryPdfRenderer.renderHeader(editor)
            // Adds a 20 dp gap below the header, scaled with the page. If dpToPx(20) returns 40
            // and scale is 0.5, yOffset grows by 20.
            editor.yOffset =
                (editor.yOffset + DimensionUtils.dpToPx(20) * editor.scale)
            // The callback given to insertHtml fills hasTodo and nodes. collectMediaItems reads
            // them, so it must run after insertHtml.
            val hasTodo: Ref.BooleanRef = Ref.BooleanRef()
            val nodes: MutableList<Any?> = ArrayList<Any?>()
            editor.insertHtml(
                cleaned, editor.context,
                androidx.work.impl.model.m_2(2, editor, hasTodo, nodes),
                this.bgId,
                BitmapSink(editor, 1)
            )
            DiaryPdfRenderer.collectMediaItems(editor, nodes, hasTodo.element)
            if (applyState) {
                DiaryPdfRenderer.applySuitStyle(editor, editor.textEditorStateModel)
            }
            // Errors recorded on editor during rendering are rethrown here, so a failed page is
            // never finished or reported as complete.
            val renderError: Throwable? = editor.renderError
            if (renderError != null) {
                throw renderError
            }
            writer.checkCancellation()
            editor.finishPdfPage()
            editor.callback.invoke(1.0f)
        } finally {
            // The view is detached from editor at once, but its cleanup task is deferred with
            // runAfterPage.
            val bgView: BgView? = editor.backgroundView
            editor.backgroundView = null
            editor.pendingView = null
            if (bgView != null) {
                writer.runAfterPage(BgViewTask(editor, bgView)::invoke)
            }
        }
    }
}
