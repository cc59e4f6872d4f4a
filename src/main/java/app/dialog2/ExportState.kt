/*
 * Snapshot of an export for observers, holding status, progress fraction, result file, diary
 * count, paper and thumbnail; every field but status has a default, and isActive is true only
 * while queued, running or cancelling.
 */
package app.dialog2

import app.dialog2.PdfExporter.Status
import java.io.File

data class ExportState(
    val status: Status,
    val progress: Float = 0f,
    val file: File? = null,
    val diaryCount: Int? = null,
    val paperName: String = "",
    val thumbnail: File? = null
) {
    val isActive: Boolean
        get() = listOf(Status.QUEUED, Status.RUNNING, Status.CANCELLING).contains(status)

    override fun toString(): String =
        "State(status=$status, progress=$progress, file=$file, diaryCount=$diaryCount, " +
            "paperName=$paperName, thumbnail=$thumbnail)"
}
