package app.notebook.ui

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * The frame of the PDF result preview: holds the page image filling the frame. With
 * [applyInversion] the page is drawn with inverted colours (for a dark preview).
 */
class PreviewImageFrame(
    activity: Context,
    val imageView: ImageView,
    applyInversion: Boolean,
) : FrameLayout(activity) {
    init {
        if (applyInversion) {
            imageView.colorFilter = ColorMatrixColorFilter(
                ColorMatrix(
                    floatArrayOf(
                        -1f, 0f, 0f, 0f, 255f,
                        0f, -1f, 0f, 0f, 255f,
                        0f, 0f, -1f, 0f, 255f,
                        0f, 0f, 0f, 1f, 0f,
                    )
                )
            )
        }
        addView(imageView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
