package app.tag

/**
 * Equality compares name only, so two add items with the same name are equal.
 */
data class TagAddNewItem(val name: String) : TagItem(name)
