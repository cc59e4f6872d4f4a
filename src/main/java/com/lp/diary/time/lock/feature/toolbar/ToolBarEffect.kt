package com.lp.diary.time.lock.feature.toolbar

import android.graphics.Typeface
import android.text.Layout
import com.ns.yc.yccustomtextlib.edit.EffectScope
import richeditor.view.HyperTextEditorView

/**
 * A style change that the editor's toolbar and panels ask for, over [scope]: ALL restyles every
 * item of the diary, SELETED only the selected text. [applyTo] makes the change on an editor.
 */
abstract class ToolBarEffect(@JvmField val scope: EffectScope) {
    abstract fun applyTo(editor: HyperTextEditorView)
}

/** Text colour. */
class TextForegroundColorEffect(@JvmField val color: Int, scope: EffectScope) : ToolBarEffect(scope) {
    override fun applyTo(editor: HyperTextEditorView) = editor.applyColorEffect(color, scope)
}

/** Background colour of the selected text. */
class TextBackgroundColorEffect(@JvmField val color: Int, scope: EffectScope) : ToolBarEffect(scope) {
    override fun applyTo(editor: HyperTextEditorView) {
        if (scope == EffectScope.ALL) {
            editor.allRichItem.forEach { it.applyBackgroundColor(color, scope) }
        } else {
            editor.applyBackgroundColorToSelection(color)
        }
    }
}

/**
 * Takes styles off: [mask] 15 means all of them (bold, italic, underline, strike-through and
 * background). On the selection it clears the background colour; over everything each item's
 * styles are reset.
 */
class RemoveEffect(@JvmField val mask: Int, scope: EffectScope) : ToolBarEffect(scope) {
    override fun applyTo(editor: HyperTextEditorView) {
        if (scope == EffectScope.ALL) {
            editor.allRichItem.forEach { it.applyStyleMask(mask.inv(), scope); it.clearStyle() }
        } else {
            editor.clearBackgroundColorOfSelection()
        }
    }
}

/** Size of the selected text, as a step of RichTextSizeLevel. */
class TextSizeEffect(@JvmField val level: RichTextSizeLevel, scope: EffectScope) : ToolBarEffect(scope) {
    override fun applyTo(editor: HyperTextEditorView) {
        if (scope == EffectScope.ALL) {
            val base = editor.getStateModel().textSize
            editor.applyTextEffect(Math.round(base * level.scale), scope)
        } else {
            editor.applyRelativeSize(level.scale)
        }
    }
}

/** Line spacing multiplier. */
class LineSpacingEffect(@JvmField val lineSpacing: Float, scope: EffectScope) : ToolBarEffect(scope) {
    override fun applyTo(editor: HyperTextEditorView) {
        editor.getStateModel().lineSpacing = lineSpacing
        editor.allRichItem.forEach { it.applyLineSpacing(lineSpacing, scope) }
    }
}

/** Letter spacing, in ems. */
class LetterSpacingEffect(@JvmField val letterSpacing: Float, scope: EffectScope) : ToolBarEffect(scope) {
    override fun applyTo(editor: HyperTextEditorView) {
        editor.getStateModel().letterSpacing = letterSpacing
        editor.allRichItem.forEach { item -> item.getAllEditTexts(true).forEach { it.letterSpacing = letterSpacing } }
        editor.titleView?.titleEditText?.letterSpacing = letterSpacing
    }
}

/** Paragraph alignment. */
class AlignmentEffect(@JvmField val alignment: Layout.Alignment, scope: EffectScope) : ToolBarEffect(scope) {
    override fun applyTo(editor: HyperTextEditorView) {
        editor.allRichItem.forEach { it.setAlignment(alignment, scope) }
    }
}

/** Space below each paragraph. */
class ParagraphSpacingEffect(@JvmField val spacing: Float, scope: EffectScope) : ToolBarEffect(scope) {
    override fun applyTo(editor: HyperTextEditorView) {
        editor.allRichItem.forEach { it.applyBottomMargin(spacing, scope) }
    }
}

/** Font of the diary text, by family name; an empty name is the default font. */
class FontNameEffect(@JvmField val fontName: String, scope: EffectScope) : ToolBarEffect(scope) {
    override fun applyTo(editor: HyperTextEditorView) {
        editor.getStateModel().fontFamily = fontName
        val typeface = if (fontName.isEmpty()) Typeface.DEFAULT else Typeface.create(fontName, Typeface.NORMAL)
        editor.allRichItem.forEach { item -> item.getAllEditTexts(true).forEach { it.typeface = typeface } }
        editor.titleView?.titleEditText?.typeface = typeface
    }
}
