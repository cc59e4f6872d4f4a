/*
 * Pairs an EditText with the start and end offsets of one selection in it.
 */
package richeditor.view

import android.widget.EditText

data class ActiveSelectionSnapshot(
    val editText: EditText,
    val start: Int,
    val end: Int
)
