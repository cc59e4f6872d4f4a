package dev.mediapicker.kit

/**
 * Thrown when a resource exceeds a byte size limit.
 *
 * @property maxBytes Maximum allowed size in bytes.
 * @property actualBytes Observed or declared resource size in bytes, when known.
 */
class MediaSizeLimitException(
    val maxBytes: Long? = null,
    val actualBytes: Long? = null,
) : IllegalArgumentException("Resource exceeds size limit")
