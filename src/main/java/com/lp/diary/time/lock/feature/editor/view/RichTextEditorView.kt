/*
 * Extends HyperTextEditorView with a HeadLayoutView header and switches the editor, header and
 * every rich item between edit and preview modes together. In preview mode it can add a review
 * footer with the diary's comments, styled by the diary's background. It also re-applies the state
 * model's title layout, keeps and drops the editor's view state, and matches the view to a diary
 * by its tag.
 */
package com.lp.diary.time.lock.feature.editor.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.review.DiaryReviewCardFooterView
import com.lp.diary.time.lock.feature.review.DiaryReviewPreviewFooterView
import com.lp.diary.time.lock.feature.review.FooterActionListener
import com.lp.diary.time.lock.feature.review.CommentImageStore
import com.lp.diary.time.lock.feature.review.ThreadBackgroundStyle
import richeditor.view.HyperTextEditorView
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils.Companion.dpToPx

class RichTextEditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HyperTextEditorView(context, attrs) {
    var headLayoutView: HeadLayoutView? = null

    /**
     * The header is created on the first call and cached. setEditMode reaches it only after that,
     * since it uses the field directly.
     */
    override fun getHeadLayout(): HeadLayoutView? {
        return headLayoutView ?: HeadLayoutView(context).also { headLayoutView = it }
    }

    fun setEditable(editable: Boolean) = setEditMode(editable)

    /** Re-applies the state model's title style, margins and paddings after new content was put in. */
    fun refreshContent() {
        refreshTitleStyle()
        refreshTitleMargin()
        refreshTopPadding()
        requestLayout()
    }

    /**
     * Replaces the remembered text selection with [selection] (null drops it, as when the preview
     * pager leaves this page); with [clearFocus] the focused text box also gives up its focus.
     */
    fun resetSelection(selection: richeditor.view.ActiveSelectionSnapshot?, clearFocus: Boolean) {
        lastSelection = selection
        if (clearFocus) lastFocusEdit?.clearFocus()
    }

    /** The editor's view state as last persisted; null after a persist that does not keep it. */
    var persistedState: android.os.Parcelable? = null

    /**
     * Saves the editor's view state, into [outState] too when given. With [keep] false (the
     * screen is finishing) the state is dropped instead.
     */
    fun persistState(outState: android.os.Bundle?, keep: Boolean) {
        persistedState = if (keep) onSaveInstanceState() else null
        // Saved under "rich_editor_state". When keep is false, null is put under that key.
        if (outState != null) outState.putParcelable("rich_editor_state", persistedState)
    }

    /**
     * Preview mode is always the opposite of editable, and the header and each rich item get the
     * same flag.
     */
    fun setEditMode(editable: Boolean) {
        setPreviewMode(!editable)
        headLayoutView?.setEditable(editable)
        allRichItem.forEach { it.setEditable(editable) }
    }

    /**
     * An untagged view matches any uuid. A tagged one matches only an equal string, as set by
     * setNewTag.
     */
    fun matchesTag(uuid: String): Boolean {
        return tag?.let { it == uuid } ?: true
    }

    /**
     * Any earlier footer is removed first, so repeated calls never stack footers. If not in
     * preview mode or no comments pass the filter, the method ends with no footer.
     */
    fun addReviewFooter(diary: Diary, listener: FooterActionListener) {
        allRichItemLayout?.run {
            findViewById<View>(R.id.review_preview_footer_container)?.let { removeView(it) }
        }
        if (!isPreviewMode() || CommentImageStore.filterComments(diary.commentsJson).isEmpty()) return

        val theme = (ThemeTransitionManager.instance.currentTheme as? ThemeColors ?: ThemeManager.currentTheme)
        // A diary color without "#" gets one before parsing. An empty or unparsable color falls
        // back to the theme's secondary text color.
        val textColor = diary.globalTextColor?.takeIf(String::isNotEmpty)?.let {
            try {
                Color.parseColor(if (!it.startsWith("#")) "#$it" else it)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } ?: theme.secondaryTextColor

        DiaryReviewPreviewFooterView(context).apply {
            id = R.id.review_preview_footer_container
            val comments = CommentImageStore.filterComments(diary.commentsJson)
            visibility = if (comments.isEmpty()) View.GONE else View.VISIBLE
            if (comments.isNotEmpty()) {
                // Each known background id maps to a panel color and alpha. For example, every
                // grid_ background gives white at 0.82, and any unlisted id gives white at 0.32.
                val backgroundStyle = when (diary.bgId) {
                    "color_0" -> ThreadBackgroundStyle(Color.parseColor("#F0F5F0"), 0.84f)
                    "color_4" -> ThreadBackgroundStyle(Color.parseColor("#E4EEF8"), 0.84f)
                    "grid_orange1", "grid_purple1", "grid_blue1", "grid_pink1", "grid_brown1", "grid_green1" ->
                        ThreadBackgroundStyle(Color.WHITE, 0.82f)
                    "color_black_blue_more", "color_black_blue_less" ->
                        ThreadBackgroundStyle(Color.WHITE, 0.12f)
                    else -> ThreadBackgroundStyle(Color.WHITE, 0.32f)
                }
                // Binds in preview form: export mode off and likes and comments disabled, with the
                // chosen text color and panel style.
                DiaryReviewCardFooterView.bind(
                    view = footerView,
                    diary = diary,
                    theme = theme,
                    exportMode = false,
                    isLikeEnabled = false,
                    isCommentEnabled = false,
                    textColor = textColor,
                    exportWidthDp = 12,
                    panelColor = backgroundStyle.color,
                    panelAlpha = backgroundStyle.alpha,
                    listener = listener
                )
            }
        }.let {
            // Appended after the rich items with a 24 dp top margin.
            allRichItemLayout?.addView(
                it,
                LinearLayout.LayoutParams(-1, -2).apply {
                    topMargin = 24.dpToPx()
                }
            )
        }
    }

    override fun getRichScrollViewBottomPadding(): Int {
        // The item list's current bottom padding, but at least 150 dp.
        return maxOf(
            getCurRichItemListPaddingBottom(),
            150.dpToPx()
        )
    }

    fun setNewTag(uuid: String) {
        tag = uuid
    }
}
