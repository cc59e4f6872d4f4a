package app.util6

import android.content.Context
import app.dialog2.exportPreview
import app.diary.sync.LocalFileHelper
import app.display.DocumentLayout
import app.notebook.ui.StreamingPdfExport
import com.lp.diary.time.lock.database.table.Diary
import kotlinx.coroutines.CoroutineScope

/**
 * The diary's content as MiscUtils.exportDiaryPage hands it to the page renderer (the name it calls
 * LocalFileHelper.loadDiaryContent by).
 */
internal fun LocalFileHelper.getDiaryDirectory(diary: Diary, uuid: String): String =
    loadDiaryContent(diary, uuid)

/**
 * The block that MiscUtils.exportDiaryPage runs under runBlocking: renders one diary as a page of the
 * PDF (app.dialog2.exportPreview). The last argument is the continuation slot of the compiled
 * form; nothing is passed there.
 */
@Suppress("FunctionName", "UNUSED_PARAMETER")
internal fun ExportPreviewCoroutine(
    isPrint: Boolean,
    diaryDirectory: String,
    diary: Diary,
    context: Context,
    layout: DocumentLayout,
    document: StreamingPdfExport,
    mediaSizeName: String,
    onProgress: Function2<Int, Float, Unit>,
    index: Int,
    completion: Any?
): suspend CoroutineScope.() -> Any? = {
    exportPreview(isPrint, diaryDirectory, diary, context, layout, document, mediaSizeName, onProgress, index)
}
