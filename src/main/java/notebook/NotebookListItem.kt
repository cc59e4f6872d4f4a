/*
 * List item marker: bullet or checkbox kind, checked flag, list ID.
 */
package notebook

import notebook.NotebookListItem.Kind

data class NotebookListItem(
    val kind: Kind,
    val checked: Boolean,
    val listID: String,
) {
    enum class Kind {
        BULLET, CHECKBOX
    }
}
