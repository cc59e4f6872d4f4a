/*
 * Holds the checked manifest fields for an asset folder. The still and motion paths are rebuilt
 * from the folder on every access, and hasMotion is false only for "static.image".
 */
package app.bundle

import java.io.File

/** An asset directory whose resources have been integrity-checked. */
data class LiveAsset internal constructor(
    val id: String,
    val folder: File,
    val formatId: String,
    val stillName: String,
    val timeUs: Long?,
    val fallbackReason: String?
) {
    val stillFile: File get() = File(folder, stillName)
    val motionFile: File get() = File(folder, "motion.mp4")
    val hasMotion: Boolean get() = formatId != "static.image"
}
