/*
 * Renders one diary page of a PDF export in two phases: a DiaryPdfRenderer is built on the main
 * dispatcher, then its render call runs on the IO dispatcher with the page text.
 * ExportPreviewCoroutine wraps exportPreview as a suspend function of CoroutineScope so it can be
 * passed to a coroutine builder; it ignores both the scope and the continuation argument and
 * returns Unit.
 */
package app.dialog2

import android.content.Context
import app.display.DocumentLayout
import app.notebook.ui.StreamingPdfExport
import com.lp.diary.time.lock.database.table.Diary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun exportPreview(
    enabled: Boolean,
    content: String,
    currentDiary: Diary,
    ctx: Context,
    layout: DocumentLayout,
    lifecycleScope: StreamingPdfExport,
    label: String,
    spannableString: (Int, Float) -> Unit,
    diaryId: Int
) {
    // Main.immediate skips the redispatch when the caller is already on the main thread.
    val preview = withContext(Dispatchers.Main.immediate) {
        // label goes into the slot that previewRender calls content, which becomes the renderer's
        // last constructor argument; the page text itself is passed later to render.
        previewRender(
            ctx,
            currentDiary,
            layout,
            lifecycleScope,
            label,
            spannableString,
            diaryId
        )
    }

    // Read before the switch to IO, then handed to render together with content and enabled.
    val smallContent = currentDiary.smallContent
    withContext(Dispatchers.IO) {
        preview.render(
            content,
            smallContent,
            enabled
        )
    }
}

/**
 * One diary page of a PDF export as MiscUtils.exportDiaryPage runs it under runBlocking: the
 * arguments of [exportPreview], in its order. The trailing continuation slot is unused.
 */
internal class ExportPreviewCoroutine(
    private val enabled: Boolean,
    private val content: String,
    private val currentDiary: Diary,
    private val ctx: Context,
    private val layout: DocumentLayout,
    private val lifecycleScope: StreamingPdfExport,
    private val label: String,
    private val spannableString: (Int, Float) -> Unit,
    private val diaryId: Int,
    @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<*>?
) : suspend (kotlinx.coroutines.CoroutineScope) -> Any? {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Any? {
        exportPreview(enabled, content, currentDiary, ctx, layout, lifecycleScope, label, spannableString, diaryId)
        // Unit is the Any? result that the function type requires.
        return Unit
    }
}
