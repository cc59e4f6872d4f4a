package textedit

/**
 * Told when the selection of a rich editor text (LPEditText) changes, with the new start and end.
 */
interface SelectionCallBack {
    fun onSelectionChanged(selectionStart: Int, selectionEnd: Int)
}
