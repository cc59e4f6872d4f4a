package app.tag

/**
 * Told of the tag search list's picks: an existing tag checked ([onItemBind]) or unchecked
 * ([onItemUnbind]), or a new tag named in the "add" row ([onTagCreate]).
 */
interface TagSelectionCallback {
    fun onItemBind(holder: TagListItem)

    fun onItemUnbind(listener: TagListItem)

    fun onTagCreate(name: String)
}
