/*
 * Holds the PDF export dialog's state as one immutable value; a fresh state starts in the
 * GENERATING phase at zero progress.
 */
package app.notebook.ui


/**
 * diaryCount defaults to null rather than 0, so an unset count differs from a count of zero.
 */
internal data class PdfExportDialogState(
    val phase: PdfExportDialog.Phase = PdfExportDialog.Phase.GENERATING,
    val progress: Float = 0f,
    val diaryCount: Int? = null,
    val paperName: String = "",
    val fileName: String = "",
    val stageText: String = "",
    val shareTitle: String = ""
) {
    /**
     * Prints as "State(...)" rather than the class name.
     */
    override fun toString(): String =
        "State(phase=$phase, progress=$progress, diaryCount=$diaryCount, paperName=$paperName, " +
            "fileName=$fileName, stageText=$stageText, shareTitle=$shareTitle)"
}
