/*
 * Adjusts a dialog's views once it is shown, choosing by kind. It either clears the background
 * behind a layout, restyles a bottom sheet's title view, or animates a content container into
 * view.
 */
package app.media.preview

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.LinearLayout
import app.tasks.DialogBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.photowall.PhotoWallActivity

class DialogShowListener(
    val kind: Int,
    val target: Any
) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface) {
        when (kind) {
            // Only the layout's parent is cleared, and only when that parent is a View. A missing
            // parent does nothing.
            0 -> {
                (target as LinearLayout).parent
                    ?.let { it as? View }
                    ?.let { it.setBackgroundColor(Color.TRANSPARENT) }
            }

            1 -> {
                val dialog = dialogInterface as? BottomSheetDialog
                val titleView = dialog?.findViewById<View>(R.id.title_template)
                if (titleView != null) {
                    (target as PhotoWallActivity).run {
                        titleView.setBackgroundResource(android.R.color.transparent)
                        (titleView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                            (16 * resources.displayMetrics.density).toInt().also {
                                // The margin is 16dp scaled by screen density on the left, right
                                // and bottom, with none on top; for example, density 3 gives 48px.
                                // The params are set back on the view so the new margins take
                                // effect.
                                setMargins(it, 0, it, it)
                            }
                        }.also(titleView::setLayoutParams)
                    }
                }
            }

            else -> {
                (target as DialogBinding).container.apply {
                    // Start values are set before animate, so the container fades in from
                    // invisible and grows from 97% to full size over 220ms. Every kind other than
                    // 0 and 1 lands here.
                    alpha = 0f
                    scaleX = 0.97f
                    scaleY = 0.97f
                    animate()
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(220L)
                        .setInterpolator(PathInterpolator(0.23f, 1f, 0.32f, 1f))
                        .start()
                }
            }
        }
    }
}
