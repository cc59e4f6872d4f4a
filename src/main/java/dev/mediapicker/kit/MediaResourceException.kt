package dev.mediapicker.kit

import java.io.IOException

/**
 * Thrown when a resource cannot be read.
 *
 * @property operation Short label for the failing internal operation.
 * @property bytesRead Number of bytes copied before the read failed, when known.
 */
class MediaResourceException(
    val operation: String,
    cause: Throwable,
    val bytesRead: Long? = null,
) : IOException(operation, cause)
