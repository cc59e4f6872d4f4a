package app.imageutils

import java.io.File
import java.util.Date

/**
 * Where an image's date can come from besides its EXIF data: the media store's creation date and
 * the original file, whose creation and last-modified times are the later fallbacks.
 */
data class ImageDateSource(
    val mediaStoreCreationDate: Date?,
    val originalFile: File?,
)
