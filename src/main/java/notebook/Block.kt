/*
 * Describes one block of notebook content: its kind, its text and optional media, caption and list
 * data; isMedia groups the image, video and live kinds.
 */
package notebook

import notebook.ContentBlock.Kind

data class ContentBlock(
    val type: Kind = Kind.PARAGRAPH,
    val text: String = "",
    val resourceID: String? = null,
    val aspectRatio: Double? = null,
    val id: String? = null,
    val media: String? = null,
    val captionFor: String? = null,
    val list: NotebookListItem? = null,
) {
    val isMedia: Boolean
        get() = type in listOf(Kind.IMAGE, Kind.VIDEO, Kind.LIVE)

    /**
     * Returns a changed copy and leaves the receiver as it is.
     */
    fun withBlockId(value: String): ContentBlock = copy(id = value)

    /**
     * IMAGE, VIDEO and LIVE match MediaMetadata.Kind's three constant names.
     */
    enum class Kind {
        PARAGRAPH, QUOTE, CAPTION, IMAGE, VIDEO, LIVE, LIST_ITEM
    }
}
