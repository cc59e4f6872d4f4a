/*
 * Keeps one option tile in the editor's cover, coin or ink picker in step with the current choices
 * in state.coverOptions: its selected flag, its rounded background and, for covers, its preview
 * image. The updater is called as a no-argument function, and kind decides which stored choice the
 * tile's key is compared against.
 */
package app.notebook.ui

import android.graphics.Color
import android.widget.ImageView
import android.widget.LinearLayout

class SelectionItemUpdater(
    val layout: LinearLayout,
    val state: NotebookEditorView,
    val key: String,
    val kind: Int
) : Function0<Any?> {
    override fun invoke(): Any {
        // Kind 0 is checked against selectedCover and kind 1 against selectedCoin; any other value
        // is checked against selectedInk.
        when (kind) {
            0 -> {
                // The selected flag must be set first, because the background colours below read
                // layout.isSelected.
                layout.isSelected = state.coverOptions.selectedCover == key
                // A selected tile is filled with the card colour in a dark theme or a light grey
                // otherwise, and its last colour is the text colour; an unselected tile uses the
                // background and selection colours.
                layout.background = state.makeRoundedBackground(
                    if (layout.isSelected) {
                        if (state.theme.dark) state.theme.cardColor else Color.rgb(246, 246, 244)
                    } else {
                        state.theme.backgroundColor
                    },
                    11f,
                    if (layout.isSelected) state.textColor else state.theme.selectionColor
                )
                // The tile's first child must be an ImageView, or this cast throws.
                val preview = (layout.getChildAt(0) as ImageView)
                preview.setImageBitmap(state.renderer.bitmapFor(key, state.coverOptions.imageKey))
            }
            1 -> {
                layout.isSelected = state.coverOptions.selectedCoin == key
                layout.background = state.makeRoundedBackground(
                    if (layout.isSelected) {
                        if (state.theme.dark) state.theme.cardColor else Color.rgb(246, 246, 244)
                    } else {
                        state.theme.backgroundColor
                    },
                    11f,
                    if (layout.isSelected) state.textColor else state.theme.selectionColor
                )
            }
            else -> {
                // Ink tiles keep the plain background fill either way; only the last colour shows
                // the selection.
                layout.isSelected = state.coverOptions.selectedInk == key
                layout.background = state.makeRoundedBackground(
                    state.theme.backgroundColor,
                    11f,
                    if (layout.isSelected) state.textColor else state.theme.selectionColor
                )
            }
        }
        return Unit
    }
}
