/*
 * Holds the options of one diary export: the diary filter, file layout flags, paper and scale.
 * toString prints them under the label Request.
 */
package app.dialog2

import diary.search.DiarySearchFilterParam

data class ExportRequest(
    val filter: DiarySearchFilterParam,
    val separateFiles: Boolean,
    val splitDayFolder: Boolean,
    val attachments: Boolean,
    val timestamp: Boolean,
    val paper: String,
    val scale: Float
) {
    override fun toString(): String =
        "Request(filter=$filter, separateFiles=$separateFiles, splitDayFolder=$splitDayFolder, " +
            "attachments=$attachments, timestamp=$timestamp, paper=$paper, scale=$scale)"
}
