/*
 * Marks a tag mapping item as one to create from a new draft.
 */
package app.backup.thirdparty

data class TagDraftCreate(
    val draft: ThirdPartyTagDraft,
) : MappingItem {
    override fun toString(): String = "Create(draft=$draft)"
}
