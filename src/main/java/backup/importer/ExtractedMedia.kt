/*
 * Wraps the File of one extracted media item.
 */
package backup.importer

import java.io.File

data class ExtractedMedia(
    val file: File
)
