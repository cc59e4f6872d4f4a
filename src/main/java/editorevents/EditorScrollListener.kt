package editorevents

/** The rich editor's scroll position changed to (l, t). */
interface EditorScrollListener {
    fun onScrollChanged(l: Int, t: Int)
}
