package notebook

import dev.obtafen.core.NotebookListItem.Kind

/**
 * Kind comes from the imported dev.obtafen.core.NotebookListItem, not this class.
 */
data class NotebookListItem(
    val kind: Kind,
    val checked: Boolean,
    val listID: String,
)
