package app.tag

/**
 * Add-new row entry; its name becomes that row's subtitle text.
 */
data class TagAddNewItem(override val name: String) : TagItem(name)
