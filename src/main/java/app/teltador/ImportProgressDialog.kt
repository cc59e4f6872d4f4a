/*
 * Builds a centered progress dialog that cannot be cancelled, around a TeltaDorItemView, tinting
 * it from the active theme and limiting its width to the host screen. The constructor derives the
 * colors and width, puts the view in a padded FrameLayout and sets up a lightly dimmed,
 * transparent window. Callers then drive the title and detail views through bind and
 * updateCounter. Both methods write the same detail view, so whichever runs last decides its text
 * and visibility.
 */
package app.teltador

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.lp.diary.time.lock.R
import app.launch.BaseActivity
import app.notebook.ui.ShowListener
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util6.CommonUtils
import androidx.core.graphics.ColorUtils
import app.util5.AppUtils.Companion.dpToPx

internal class ImportProgressDialog(
    activity: BaseActivity,
    titleRes: Int,
) : Dialog(activity, R.style.AppDialogTheme) {
    val content: TeltaDorItemView

    init {
        // Prefers the theme currently in transition when it is a ThemeColors, and otherwise falls
        // back to the theme manager's current theme.
        val theme = (ThemeTransitionManager.getInstance().currentTheme as? ThemeColors) ?: ThemeManager.getCurrentTheme()
        // Forcing alpha to 0xFF makes the background opaque, so the colors below are compared
        // against an opaque color.
        val progressBackground = ColorUtils.setAlphaComponent(theme.getDayTextColor(), 0xFF)
        val accent = CommonUtils.ensureContrast(3.5, theme.getAccentColor(), progressBackground)
        // The secondary tone is blendARGB at 0.82, which is 82% background and 18% accent.
        val colors = PreviewColors(
            progressBackground = progressBackground,
            progressForeground = accent,
            progressSecondary = ColorUtils.blendARGB(accent, progressBackground, 0.82f),
            progressTrack = CommonUtils.ensureContrast(4.8, theme.getDividerColor(), progressBackground),
            divider = CommonUtils.ensureContrast(4.8, theme.getOutlineColor(), progressBackground),
        )
        // The decor view reports 0 before it has been laid out, and in that case the full display
        // width in pixels is used instead.
        val width = activity.window.decorView.width
            .takeIf { it > 0 }
            ?: context.resources.displayMetrics.widthPixels
        // Leaves a 40dp margin next to the dialog content.
        val maxWidth = width - dpToPx(40)
        content = TeltaDorItemView(context, titleRes, colors, maxWidth)
        // Neither back presses nor outside taps dismiss it, so the owner must close it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(
            FrameLayout(context).apply {
                val padding = dpToPx(12)
                setPadding(padding, padding, padding, padding)
                // Turning off clipping lets the content draw into the 12dp padding and past its
                // own bounds.
                clipChildren = false
                clipToPadding = false
                addView(
                    content,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                    ),
                )
            },
        )
        window?.apply {
            // The transparent window background leaves only the padded content visible, over a 10%
            // dim.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            attributes = attributes.apply {
                dimAmount = 0.10f
                gravity = Gravity.CENTER
            }
        }
        setOnShowListener(ShowListener(this, 1, activity))
    }

    /** Shows [label] as the title (the kind's title when null) and [detail] below it. */
    fun bind(label: String?, detail: String?) {
        if (label != null) content.titleView.text = label else content.titleView.setText(content.titleRes)
        content.detailView.text = detail.orEmpty()
        content.detailView.visibility = if (detail.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun updateCounter(
        index: Int?,
        total: Int?,
    ) {
        // The counter shows only for imports with more than one item. Index 2 with total 5 shows
        // it, while a total of 1 or any null hides it and clears the text.
        val visible = index != null && total != null && total > 1
        content.detailView.apply {
            this.visibility = if (visible) View.VISIBLE else View.GONE
            text = if (visible) content.context.getString(R.string.timetravel_picker_media_progress, index, total) else ""
        }
        // The accessibility text follows the same rule and falls back to the title string when no
        // counter shows.
        content.contentDescription = if (visible) {
            content.context.getString(R.string.ais_picker_media_progress_desc, index, total)
        } else {
            content.context.getString(content.titleRes)
        }
    }

    override fun onStart() {
        super.onStart()
        // Applied on every start, so the window is sized to the padded content.
        window?.setLayout(
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
        )
    }

    companion object {
        const val NO_INDEX = 0
    }
}
