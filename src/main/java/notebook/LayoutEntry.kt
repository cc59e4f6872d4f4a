/*
 * Holds one entry's id, title rows, metadata rows and layout blocks; toString uses an A5-prefixed
 * name.
 */
package notebook

internal data class LayoutEntry(
	val id: String,
	val titleRows: List<TextLine>,
	val metadataRows: List<TextLine>,
	val blocks: ArrayList<A5LayoutBlock>
) {
	override fun toString(): String {
		return "A5LayoutEntry(id=$id, titleRows=$titleRows, metadataRows=$metadataRows, blocks=$blocks)"
	}
}
