/*
 * Holds one laid-out block: its index plus optional rows, resource, media, caption target and list
 * marker.
 */
package notebook

data class A5LayoutBlock(
    val id: String,
    val index: Int,
    val rows: List<TextLine>? = null,
    val resourceID: String? = null,
    val media: MediaMetadata? = null,
    val captionFor: String? = null,
    val listMarker: TextLine? = null,
    val listID: String? = null
)
