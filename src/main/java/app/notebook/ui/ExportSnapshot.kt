/*
 * Pairs an exporter with whether the export completed and its page count; pageCount returns count.
 */
package app.notebook.ui

data class ExportSnapshot(
    val exporter: VideoPageRenderer,
    val complete: Boolean,
    val count: Int,
) {
    /** The pages the snapshot holds. */
    val pageCount: Int get() = count

    override fun toString(): String =
        "Snapshot(exporter=$exporter, complete=$complete, count=$count)"
}
