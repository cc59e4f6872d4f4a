package app.notebook.ui

import java.io.File

/**
 * A file paired with its duration.
 */
data class FileDurationResult(
    // File represented by this result.
    val file: File,
    val duration: Double
) {
    /**
     * Overrides the generated toString so the output is labelled Result.
     */
    override fun toString(): String = "Result(file=$file, duration=$duration)"
}
