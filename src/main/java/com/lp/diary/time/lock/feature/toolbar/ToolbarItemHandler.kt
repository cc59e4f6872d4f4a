package com.lp.diary.time.lock.feature.toolbar

import freeedit.FreeEditSession

/**
 * The click handler of the formatting toolbar's buttons; [kind] names the button: 6 bold,
 * 7 italic, 8 strike-through, 9 underline, 10 text colour, 0 highlight, 1 text size, 2 and 3 close
 * the colour or size panel.
 *
 * The style buttons first ask tryApplyFormatUpdate, which takes the click over (and nothing is
 * styled) unless the user is a member or inside the free editing session; a style applied in the
 * free session marks the session used.
 */
class ToolbarItemHandler(private val toolBar: InputToolBar, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(view: Any?): Any? {
        when (kind) {
            6, 7, 8, 9 -> {
                val editor = toolBar.editorView ?: return Unit
                if (toolBar.tryApplyFormatUpdate(editor)) return Unit
                when (kind) {
                    6 -> editor.applyBoldToSelection()
                    7 -> editor.applyItalicToSelection()
                    8 -> editor.applyStrikeThroughToSelection()
                    else -> editor.applyUnderlineToSelection()
                }
                if (FreeEditSession.freeSessionActive) FreeEditSession.sessionUsed = true
            }
            10 -> toolBar.setTextColorMode(TextColorMode.TEXT_COLOR)
            0 -> toolBar.setTextColorMode(TextColorMode.BACKGROUND_COLOR)
            1 -> toolBar.showPanel(toolBar.MODE_SIZE)
            else -> toolBar.showPanel(InputToolBar.MODE_NONE)
        }
        return Unit
    }
}
