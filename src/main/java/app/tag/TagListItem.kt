package app.tag

/**
 * Tag row entry; uuid keys its checked state in checkedMap.
 */
data class TagListItem(override val name: String, val uuid: String) : TagItem(name)
