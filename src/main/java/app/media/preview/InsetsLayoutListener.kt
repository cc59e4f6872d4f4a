/*
 * Repositions the play and sound buttons whenever window insets arrive. It writes new margins into
 * LayoutParams objects shared with VideoPreviewFragment, then reassigns them to the views so the
 * changes apply.
 */
package app.media.preview

import android.view.View
import android.widget.FrameLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

class InsetsLayoutListener(
    val buttonParams: FrameLayout.LayoutParams,
    val fragment: VideoPreviewFragment,
    val soundParams: FrameLayout.LayoutParams,
    val bottomOffset: Int,
    val layout: FrameLayout,
    val buttonWidth: Int,
) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {

        // Keeps the buttons clear of the system bars and display cutouts
        val ins =
            insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        val buttonMargin = fragment.dp(24)
        buttonParams.bottomMargin = ins.bottom + buttonMargin
        buttonParams.leftMargin = ins.left + fragment.dp(20)
        buttonParams.rightMargin = ins.right + fragment.dp(20)
        fragment.play.layoutParams = buttonParams
        soundParams.rightMargin = ins.right + fragment.dp(16)
        val soundMargin = fragment.dp(48)
        soundParams.bottomMargin =
            ins.bottom + buttonMargin + (bottomOffset - soundMargin) / 2
        fragment.sound.layoutParams = soundParams
        // A width of 0 means the layout is not measured yet, so the width is left alone until a
        // later pass.
        val contentWidth = layout.width - ins.left - ins.right
        if (contentWidth > 0) {
            // Leaves dp(152) of horizontal room, never exceeds the measured width and never goes
            // negative; with width 300, no side insets and density 1, this gives min(buttonWidth,
            // 148).
            buttonParams.width = minOf(buttonWidth, maxOf(0, contentWidth - fragment.dp(152)))
        }
        // Insets are returned unchanged.
        return insets
    }
}
