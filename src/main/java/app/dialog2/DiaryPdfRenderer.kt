package app.dialog2

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.pdf.PdfDocument
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.work.impl.model.m_2
import app.ad.DiaryEditorViewModel
import app.calveno.CalveNoItemData
import app.common2.HtmlParserView
import app.notebook.ui.StreamingPdfExport
import app.text.state.EditorStateModel
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.view.HeadLayoutView
import com.lp.diary.time.lock.feature.panel.background.BgView
import com.ns.yc.yccustomtextlib.edit.feature.todolist.TodoType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import richeditor.view.InfoGetter

/**
 * Draws one diary into pages of a [StreamingPdfExport] (MiscUtils.exportDiaryPage ->
 * ExportPreviewCoroutine -> previewRender builds it on the main thread, then [render] runs off it).
 *
 * Page geometry comes from the export's DocumentLayout: [pageWidth] x [pageHeight] points, the
 * margins in [padding] (insets, in points), [imageConfig] the content area in px (the views are
 * laid out at its width) and [scale] px -> points. [yOffset] is where the next block goes on the
 * open page (points, from the page top).
 *
 * The diary's HTML is parsed by [HtmlParserView] (export mode: no audio, no empty paragraphs);
 * each block it yields (text, title, to-do list, image, video) becomes a view built on the main
 * thread ([runOnMainThread]), measured at the content width and drawn slice by slice: a text block
 * breaks between lines, a media block that fits a page moves whole to the next page. Every page
 * gets the diary's background ([backgroundView]) first and the visible text of what is drawn on it
 * as its text layer (StreamingPdfExport.appendPageText). Progress goes to [callback].
 */
class DiaryPdfRenderer(
    ctx: Context,
    @JvmField val diary: Diary,
    @JvmField val pageWidth: Int,
    @JvmField val pageHeight: Int,
    @JvmField val padding: Rect,
    @JvmField val imageConfig: Pair<Int, Int>,
    @JvmField val scale: Float,
    @JvmField val streamingExport: StreamingPdfExport,
    @JvmField val callback: (Float) -> Unit,
    @JvmField val paperName: String,
) : HtmlParserView(ctx, null) {
    @JvmField val context: Context = ctx

    /** The export document; the same object as [streamingExport]. */
    val pdfWriter: StreamingPdfExport get() = streamingExport

    /** Where the diary's media files are (media blocks are bound to it). */
    @JvmField val mediaStorage: InfoGetter = DiaryPdfInfoGetter(diary, imageConfig)

    /** The info getter that EmptyEditorCallback hands out: the same as [mediaStorage]. */
    val infoGetter: InfoGetter get() = mediaStorage

    /** The diary's header and style state, made by [loadDiaryStyle]. */
    @JvmField var editorViewModel: DiaryEditorViewModel? = null

    /** The view model whose state model the editor host reads; the same as [editorViewModel]. */
    val richModel: DiaryEditorViewModel? get() = editorViewModel

    /** The canvas of the open page, null between pages. */
    @JvmField var currentCanvas: Canvas? = null

    /** The top of the next block on the open page, in points. */
    @JvmField var yOffset: Float = 0f

    /** The diary's background bitmap, as BgView loaded it (BitmapSink kind 0). */
    @JvmField var pageBitmap: Bitmap? = null

    /** The diary's background, drawn under every page; released after the pages are written. */
    var backgroundView: BgView? = null

    /** The block being drawn. */
    var pendingView: View? = null

    /** The first error a block met while the HTML was parsed; rethrown once the parse ends. */
    var renderError: Throwable? = null

    val canvas: Canvas? get() = currentCanvas
    val margins: Rect get() = padding
    val offsetY: Float get() = yOffset

    /** Content width in px. */
    val contentWidth: Int get() = imageConfig.first.coerceAtLeast(1)

    /**
     * Draws the diary whose HTML is [content] ([smallContent] is the plain text shown when the HTML
     * yields nothing); with [enabled] the diary's time is stamped under the content.
     */
    fun render(content: String, smallContent: String?, enabled: Boolean) {
        exportMode = true
        kotlinx.coroutines.runBlocking {
            SaveDiaryContentCoroutine(this@DiaryPdfRenderer, content, smallContent ?: "", enabled).invoke(this)
        }
    }

    /** Opens the next page of the document, draws the background and puts [yOffset] at the top margin. */
    fun startPdfPage() {
        val export = streamingExport
        check(export.openPage == null) { "pdf-page-already-open" }
        export.checkCancellation()
        // A chunk is written out once it holds 64 pages or 16 MiB of bitmaps.
        if (export.pendingPages >= 64 || export.bitmapBytes >= 16L * 1024 * 1024) {
            export.flush()
        }
        export.pageCount++
        val page = export.pdfDocument.startPage(
            PdfDocument.PageInfo.Builder(pageWidth, pageHeight, export.pageCount).create()
        )
        export.openPage = page
        export.pageTexts.add(StringBuilder())
        currentCanvas = page.canvas
        yOffset = padding.top.toFloat()
        drawPageBackground(page.canvas)
    }

    /** Closes the open page; it is written with the rest of its chunk. */
    fun finishPdfPage() {
        val export = streamingExport
        val page = export.openPage ?: return
        currentCanvas = null
        export.openPage = null
        export.pdfDocument.finishPage(page)
        export.pendingPages++
    }

    private fun nextPage() {
        finishPdfPage()
        startPdfPage()
    }

    private fun drawPageBackground(pageCanvas: Canvas) {
        pageBitmap?.takeIf { !it.isRecycled }?.let(streamingExport::trackBitmap)
        val bg = backgroundView ?: return
        // Laid out at the page size itself: BgView fits its bitmap to the canvas it draws on.
        runOnMainThread {
            val w = pageWidth.coerceAtLeast(1)
            val h = pageHeight.coerceAtLeast(1)
            if (bg.width != w || bg.height != h) {
                bg.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
                bg.layout(0, 0, w, h)
            }
            val save = pageCanvas.save()
            try {
                bg.draw(pageCanvas)
            } finally {
                pageCanvas.restoreToCount(save)
            }
        }
    }

    /** Parses [html] into blocks and draws them (see [HtmlParserView.parseHtml]). */
    fun insertHtml(html: String, context: Context, collector: m_2, fallbackText: String?, progress: BitmapSink) {
        parseHtml(html, context, DiaryPdfMediaFilter(collector), fallbackText, progress)
    }

    /** Lays [view] out at the content width and draws it from [yOffset] on, over as many pages as it takes. */
    fun renderView(view: View) {
        pendingView = view
        try {
            val width = contentWidth
            runOnMainThread {
                view.measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            }
            val total = view.height.toFloat()
            val pageBottom = (pageHeight - padding.bottom).toFloat()
            val fullPage = ((pageBottom - padding.top) / scale).coerceAtLeast(1f)
            var top = 0f
            while (top < total) {
                streamingExport.checkCancellation()
                if (currentCanvas == null) startPdfPage()
                val room = (pageBottom - yOffset) / scale
                val remaining = total - top
                val pageEmpty = yOffset <= padding.top
                var slice = when {
                    remaining <= room -> remaining
                    // A block that fits a whole page isn't cut: it starts on the next one.
                    view !is TextView && remaining <= fullPage && !pageEmpty -> 0f
                    else -> breakPoint(view, top, room)
                }
                if (slice <= 0f) {
                    if (!pageEmpty) {
                        nextPage()
                        continue
                    }
                    // Not even one line fits an empty page: cut it at the page end.
                    slice = minOf(remaining, room.coerceAtLeast(1f))
                }
                val startY = Ref.FloatRef().apply { element = top }
                val visible = Ref.FloatRef().apply { element = slice }
                runOnMainThread(PreviewDrawAction(startY, slice * scale, view, visible, this))
                yOffset += slice * scale
                top += slice
                if (top < total) nextPage()
            }
        } finally {
            pendingView = null
        }
    }

    /** The height (px) of [view] from [top] that fits in [room] px without cutting a text line. */
    private fun breakPoint(view: View, top: Float, room: Float): Float {
        if (room <= 0f) return 0f
        val layout = (view as? TextView)?.layout ?: return room
        val offset = view.totalPaddingTop
        var best = 0f
        for (line in 0 until layout.lineCount) {
            val bottom = (layout.getLineBottom(line) + offset).toFloat()
            if (bottom <= top) continue
            if (bottom - top > room) break
            best = bottom - top
        }
        return best
    }

    /** Before a slice of [view] is drawn: its visible text goes to the page's text layer, its bitmaps are counted. */
    fun prepareView(view: View, visible: RectF) {
        extractViewContent(view, visible)
        trackBitmaps(view)
    }

    /** Appends the text of the lines of [view] (and its children) that lie in [visible] to the open page's text. */
    fun extractViewContent(view: View, visible: RectF) {
        val out = StringBuilder()
        collectText(view, visible, 0f, 0f, out)
        if (out.isNotEmpty()) streamingExport.appendPageText(out)
    }

    private fun collectText(view: View, visible: RectF, dx: Float, dy: Float, out: StringBuilder) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            val layout = view.layout ?: return
            val text = layout.text
            for (line in 0 until layout.lineCount) {
                val lineTop = dy + view.totalPaddingTop + layout.getLineTop(line)
                if (lineTop + 0.5f < visible.top || lineTop >= visible.bottom) continue
                val piece = text.subSequence(layout.getLineStart(line), layout.getLineEnd(line)).toString().trimEnd('\n')
                if (piece.isNotBlank()) out.append(piece).append('\n')
            }
            return
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                collectText(child, visible, dx + child.left, dy + child.top, out)
            }
        }
    }

    private fun trackBitmaps(view: View) {
        if (view is ImageView) {
            val bitmap = (view.drawable as? BitmapDrawable)?.bitmap
            if (bitmap != null) streamingExport.trackBitmap(bitmap)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) trackBitmaps(view.getChildAt(i))
        }
    }

    /** A text block styled like the diary's text. */
    private fun textBlock(text: CharSequence, model: EditorStateModel): TextView {
        val view = TextView(context)
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, model.textSize)
        view.setTextColor(textColorOf(model))
        view.setLineSpacing(model.lineSpacingExtra, model.lineSpacing.takeIf { it > 0f } ?: 1f)
        view.letterSpacing = model.letterSpacing
        view.gravity = model.alignment
        view.text = text
        return view
    }

    /** Runs one block; the first error is kept for SaveDiaryContentCoroutine and later blocks are skipped. */
    private inline fun block(action: () -> Unit) {
        if (renderError != null) return
        try {
            action()
        } catch (t: Throwable) {
            renderError = t
        }
    }

    override fun insertText(text: CharSequence) = block {
        if (text.isBlank()) return@block
        val model = textEditorStateModel
        val view = runOnMainThread { textBlock(text, model) } as TextView
        renderView(view)
    }

    override fun addTitle(title: String) = block {
        val view = runOnMainThread(RichTitleTask(this, title, 2)) as View
        renderView(view)
    }

    override fun addImage(src: String) = block {
        RichTitleTask(this, src, 1).invoke()
    }

    override fun addVideo(src: String, exportMode: Boolean) = block {
        RichTitleTask(this, src, 0).invoke()
    }

    /** Sound has no picture: nothing is drawn (export mode skips it before this anyway). */
    override fun addSound(src: String) {}

    /** A to-do list is drawn as text, one item a line, with its box or dot. */
    override fun addTodoList(todoList: ArrayList<CalveNoItemData>) = block {
        val text = SpannableStringBuilder()
        todoList.forEachIndexed { index, item ->
            if (index > 0) text.append('\n')
            val mark = when {
                item.todoType == TodoType.DOT -> "\u2022 "
                item.hadChecked -> "\u2611 "
                else -> "\u2610 "
            }
            text.append(mark).append(item.content)
        }
        val model = textEditorStateModel
        val view = runOnMainThread { textBlock(text, model) } as TextView
        renderView(view)
    }

    /** The renderer is never on screen: taps don't happen. */
    override fun onEmptyAreaClick(x: Float, y: Float) {}

    companion object {
        private const val TAG = "DiaryPdfRenderer"

        private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

        /** The diary's text colour ("#RRGGBB", '#' optional); black when unset or unreadable. */
        @JvmStatic
        fun textColorOf(model: EditorStateModel): Int =
            model.textColor?.takeIf { it.isNotEmpty() }?.let {
                try {
                    Color.parseColor(if (it.startsWith("#")) it else "#$it")
                } catch (e: IllegalArgumentException) {
                    null
                }
            } ?: Color.BLACK

        /**
         * Runs [task] on the main thread and returns its result; the calling thread waits for it.
         * An error thrown by [task] is rethrown to the caller.
         */
        @JvmStatic
        fun runOnMainThread(task: Function0<*>): Any? {
            if (Looper.myLooper() == Looper.getMainLooper()) return task.invoke()
            val latch = CountDownLatch(1)
            var result: Any? = null
            var error: Throwable? = null
            mainHandler.post {
                try {
                    result = task.invoke()
                } catch (t: Throwable) {
                    error = t
                } finally {
                    latch.countDown()
                }
            }
            latch.await()
            error?.let { throw it }
            return result
        }

        /**
         * The diary's style and header state: a view model loaded with the diary (time, moods,
         * weather, tags, notebook) whose state model carries the diary's text size, colour,
         * alignment and spacing; the parser draws text with it.
         */
        @JvmStatic
        fun loadDiaryStyle(renderer: DiaryPdfRenderer, diary: Diary) {
            val model = runOnMainThread {
                val app = renderer.context.applicationContext as Application
                DiaryEditorViewModel(app).also { it.insertDiaryData(diary) }
            } as DiaryEditorViewModel
            val state = model.stateModel
            if (diary.globalTextSize > 0) state.textSize = diary.globalTextSize.toFloat()
            state.textColor = diary.globalTextColor.ifEmpty { null }
            state.alignment = diary.globalAlignGravity
            state.letterSpacing = diary.globalTextSpaceScale
            if (diary.globalLineSpaceScale > 0f) state.lineSpacing = diary.globalLineSpaceScale
            renderer.editorViewModel = model
            renderer.textEditorStateModel = state
        }

        /** Draws the diary's header (date, moods, weather) at the top of the open page. */
        @JvmStatic
        fun renderHeader(renderer: DiaryPdfRenderer) {
            val model = renderer.editorViewModel ?: return
            val width = renderer.contentWidth
            val head = runOnMainThread {
                val view: View = try {
                    HeadLayoutView(renderer.context).also { it.updateModel(renderer.diary.suitShowTime, model, 0) }
                } catch (e: Exception) {
                    // The editor's header needs the editor's theme; without it the date alone heads the page.
                    Log.w(TAG, "${Thread.currentThread().name}:pdf header falls back to the date: ${e.message}")
                    val date = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(renderer.diary.suitShowTime))
                    renderer.textBlock(date, model.stateModel)
                }
                view.measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                view.layout(0, 0, view.measuredWidth, view.measuredHeight)
                view
            } as View
            if (head !is HeadLayoutView) {
                renderer.renderView(head)
                return
            }
            if (renderer.currentCanvas == null) renderer.startPdfPage()
            val height = head.height * renderer.scale
            if (renderer.yOffset + height > renderer.pageHeight - renderer.padding.bottom && renderer.yOffset > renderer.padding.top) {
                renderer.nextPage()
            }
            runOnMainThread(HeadDrawTask(renderer, renderer.scale, head))
            renderer.yOffset += height
        }

        /**
         * After the parse: [missing] holds the images and videos the diary names but doesn't have
         * (DiaryPdfMediaFilter dropped them); they are logged, the page goes on without them.
         */
        @JvmStatic
        fun collectMediaItems(renderer: DiaryPdfRenderer, missing: List<Any?>, found: Boolean) {
            if (!found || missing.isEmpty()) return
            Log.w(TAG, "${Thread.currentThread().name}:diary ${renderer.diary.uuid}: media not found, left out of the pdf: $missing")
        }

        /** Stamps the diary's time under its content, right-aligned, in the diary's text colour. */
        @JvmStatic
        fun applySuitStyle(renderer: DiaryPdfRenderer, model: EditorStateModel) {
            if (renderer.renderError != null) return
            val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(renderer.diary.suitShowTime))
            val view = runOnMainThread {
                renderer.textBlock(stamp, model).also {
                    it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (model.textSize * 0.8f).coerceAtLeast(8f))
                    it.gravity = Gravity.END
                    it.setPadding(0, (8 * it.resources.displayMetrics.density).toInt(), 0, 0)
                }
            } as TextView
            renderer.renderView(view)
        }
    }
}
