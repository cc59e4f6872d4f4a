/*
 * Locates a reading position by entry ID, block index and UTF-16 offset.
 */
package notebook

data class ReadingAnchor(
	val entryID: String,

	val blockIndex: Int,

	val utf16Offset: Int
)
