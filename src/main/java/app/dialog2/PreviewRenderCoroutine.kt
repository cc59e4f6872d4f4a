/*
 * Builds a DiaryPdfRenderer from a DocumentLayout. The margins are copied into a Rect, and the
 * page size, content area and canvas scale are passed through unchanged. The progress callback is
 * wrapped so that its fractions are rescaled and reported for diaryId.
 */
package app.dialog2

import android.content.Context
import android.graphics.Rect
import app.display.DocumentLayout
import app.notebook.ui.StreamingPdfExport
import com.lp.diary.time.lock.database.table.Diary

internal fun previewRender(
    ctx: Context,
    currentDiary: Diary,
    layout: DocumentLayout,
    lifecycleScope: StreamingPdfExport,
    content: String,
    spannableString: (Int, Float) -> Unit,
    diaryId: Int
): DiaryPdfRenderer {
    // This Rect holds the four margin widths rather than corner coordinates.
    val padding = layout.run {
        Rect(
            margins.left,
            margins.top,
            margins.right,
            margins.bottom
        )
    }
    val contentArea = layout.contentPixels
    // A fraction f is reported as f*0.85+0.05; for example, 0.5 becomes 0.475 and 1.0 becomes 0.9.
    val headerRenderer: (Float) -> Unit = MultiActionLambda(spannableString, diaryId)
    return DiaryPdfRenderer(
        ctx,
        currentDiary,
        layout.width,
        layout.height,
        padding,
        contentArea,
        layout.canvasScale,
        lifecycleScope,
        headerRenderer,
        content
    )
}
