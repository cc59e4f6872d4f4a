/*
 * Marks a tag mapping item as an existing tag, given by uuid and name.
 */
package app.backup.thirdparty

data class TagDraftExisting(
    val uuid: String,
    val name: String,
) : MappingItem {
    override fun toString(): String = "Existing(uuid=$uuid, name=$name)"
}
