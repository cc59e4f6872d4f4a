package app.tag

/**
 * A row of the tag search list: an existing tag (TagListItem) or the "add new" row (TagAddNewItem).
 * Both are found and matched by [name].
 */
sealed class TagItem(open val name: String)
