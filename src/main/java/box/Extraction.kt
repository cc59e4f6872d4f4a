/*
 * Holds a format id, a video's byte offset and length, and an optional presentation time.
 */
package box

public data class Extraction(
    val formatId: String,
    val videoOffset: Int,
    val videoLength: Int,
    val presentationTimeUs: Long?,
)
