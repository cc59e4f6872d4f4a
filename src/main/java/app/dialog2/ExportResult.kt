/*
 * Holds an exported file, its diary count and paper name, printed with a Result label.
 */
package app.dialog2

import java.io.File

data class ExportResult(
    val file: File,
    val diaryCount: Int,
    val paperName: String,
) {
    override fun toString(): String =
        "Result(file=$file, diaryCount=$diaryCount, paperName=$paperName)"
}
