package helpers

import android.content.res.Resources
import android.view.View

/** View helpers of the diary editor screen. */
object UiUtils {
    /**
     * Where the editor counts its pictures and videos for the media limit: 0 counts the view
     * model's media items, any other value the blocks in the editor view.
     */
    @JvmField var mediaCountSource = 1

    @JvmStatic fun show(view: View) { view.visibility = View.VISIBLE }

    @JvmStatic fun gone(view: View) { view.visibility = View.GONE }

    @JvmStatic fun setVisibleOrGone(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic fun setVisibleOrInvisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /** [value] dp in pixels, rounded. */
    @JvmStatic fun dp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
