/*
 * Plain list row whose fields all have defaults, so callers set only the ones a row uses.
 */
package app.notebook.ui

import notebook.NotebookContentsItem

data class Row(
    @JvmField val month: String? = null,
    @JvmField val count: Int = 0,
    @JvmField val item: NotebookContentsItem? = null,
    @JvmField val showDay: Boolean = false,
)
