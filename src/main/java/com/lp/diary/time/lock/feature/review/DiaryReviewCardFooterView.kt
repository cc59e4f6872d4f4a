package com.lp.diary.time.lock.feature.review

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.theme.ThemeColors
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import java.text.DateFormat
import java.util.Date

/**
 * The footer under a diary card: an action bar (favorite mark, open, share, delete) and the
 * diary's comment thread on a tinted panel, followed on a diary page by the entry that opens the
 * comment box ([commentEntry], kind 1: the listener's onDiaryShare). Clicks go to [listener]
 * (FooterClickListener and CommentLongClickListener read it at click time); a tap on a comment
 * goes to [commentActionListener].
 */
class DiaryReviewCardFooterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /** Told when a comment of the thread is tapped. */
    fun interface CommentActionListener {
        fun onCommentClick(diary: Diary, comment: DiaryComment, container: LinearLayout)
    }

    @JvmField var diary: Diary? = null
    @JvmField var listener: FooterActionListener? = null
    var commentActionListener: CommentActionListener? = null

    /** The flags of the last bind, as its caller passed them. */
    var displayFlags = 0
        private set

    val actionBar = LinearLayout(context).apply {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }
    val favoriteView = TextView(context)
    val commentThread = LinearLayout(context).apply { orientation = VERTICAL }
    val commentEntry = actionButton(R.string.diary_comment_input_hint, 1).apply { visibility = View.GONE }

    init {
        orientation = VERTICAL
        actionBar.addView(favoriteView, LayoutParams(0, -2, 1f))
        actionBar.addView(actionButton(R.string.share, 1))
        actionBar.addView(actionButton(R.string.delete, 2))
        addView(actionBar, LayoutParams(-1, -2))
        addView(commentThread, LayoutParams(-1, -2))
        addView(commentEntry, LayoutParams(-1, -2))
        setOnClickListener(FooterClickListener(this, 0))
    }

    private fun actionButton(textRes: Int, kind: Int): TextView =
        TextView(context).apply {
            setText(textRes)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            val pad = dp(8)
            setPadding(pad, pad, pad, pad)
            setOnClickListener(FooterClickListener(this@DiaryReviewCardFooterView, kind))
        }

    /** Shows whether [diary] is a favorite (a favorite has a favoriteTime). */
    fun updateFavorite(diary: Diary, theme: ThemeColors) {
        this.diary = diary
        val favorite = diary.favoriteTime > 0L
        favoriteView.text = if (favorite) "\u2605" else "\u2606"
        favoriteView.setTextColor(if (favorite) theme.accentColor else theme.dayTextColor)
        favoriteView.contentDescription = if (favorite) context.getString(R.string.favorite_text_res) else null
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        /**
         * Binds [view] to [diary]. The action bar (favorite, share, delete) shows on a diary page
         * (not [exportMode]), and on a card ([exportMode]) when [isLikeEnabled]. A diary with
         * comments lists them on a diary page, below them the comment box entry; a card lists them
         * only when [isCommentEnabled]. Comment text uses [textColor] (else the theme's text
         * colour) on a panel of [panelColor] (else white) at [panelAlpha]. [exportWidthDp] is the
         * side inset of the thread.
         */
        @JvmStatic
        @JvmOverloads
        fun bind(
            view: DiaryReviewCardFooterView,
            diary: Diary,
            theme: ThemeColors,
            exportMode: Boolean,
            isLikeEnabled: Boolean,
            isCommentEnabled: Boolean,
            textColor: Int?,
            exportWidthDp: Int,
            panelColor: Int?,
            panelAlpha: Float,
            listener: FooterActionListener?,
            flags: Int = 0,
        ) {
            view.diary = diary
            view.listener = listener
            view.displayFlags = flags
            view.updateFavorite(diary, theme)
            view.actionBar.visibility = if (isLikeEnabled || !exportMode) View.VISIBLE else View.GONE

            val comments = CommentImageStore.filterComments(diary.commentsJson)
            val thread = view.commentThread
            thread.removeAllViews()
            view.commentEntry.visibility = if (exportMode || comments.isEmpty()) View.GONE else View.VISIBLE
            view.commentEntry.setTextColor(textColor ?: theme.dayTextColor)
            if (comments.isEmpty() || (exportMode && !isCommentEnabled)) {
                thread.visibility = View.GONE
                return
            }
            thread.visibility = View.VISIBLE
            val inset = view.dp(exportWidthDp)
            thread.setPadding(inset, view.dp(8), inset, view.dp(8))
            thread.background = GradientDrawable().apply {
                cornerRadius = view.dp(12).toFloat()
                setColor(panelColor ?: Color.WHITE)
                alpha = (panelAlpha.coerceIn(0f, 1f) * 255).toInt()
            }
            val color = textColor ?: theme.dayTextColor
            val format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
            for (comment in comments) {
                val row = LinearLayout(view.context).apply {
                    orientation = VERTICAL
                    setPadding(0, view.dp(4), 0, view.dp(4))
                }
                row.addView(TextView(view.context).apply {
                    text = comment.content
                    setTextColor(color)
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                })
                row.addView(TextView(view.context).apply {
                    text = format.format(Date(comment.createTime))
                    setTextColor(color)
                    alpha = 0.6f
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                })
                if (!exportMode) {
                    row.setOnClickListener { view.commentActionListener?.onCommentClick(diary, comment, row) }
                    row.setOnLongClickListener(CommentLongClickListener(view, diary, comment, row))
                }
                thread.addView(row, LayoutParams(-1, -2))
            }
        }
    }
}
