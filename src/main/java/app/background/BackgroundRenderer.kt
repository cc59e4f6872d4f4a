package app.background

import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem
import com.lp.diary.time.lock.feature.panel.background.BitmapBg
import com.lp.diary.time.lock.feature.panel.background.ColorBg

/**
 * Paints a diary page's background behind the preview pager: a colour background fills
 * [container] and hides the picture, a picture background is decoded into [image] over the
 * colour of the area the picture leaves free. The mask (a dimming layer over pictures) is shown
 * for dark picture backgrounds only.
 */
object BackgroundRenderer {
    @JvmStatic
    fun render(bg: BackgroundItem, image: ImageView?, mask: View?, container: View?, extra: Any?, callback: Any?) {
        when (bg) {
            is ColorBg -> {
                parse(bg.color)?.let { container?.setBackgroundColor(it) }
                image?.setImageDrawable(null)
                image?.visibility = View.GONE
                mask?.visibility = View.GONE
            }
            is BitmapBg -> {
                val bitmap = try {
                    BitmapFactory.decodeFile(bg.path)
                } catch (e: OutOfMemoryError) {
                    null
                }
                image?.setImageBitmap(bitmap)
                image?.visibility = if (bitmap != null) View.VISIBLE else View.GONE
                mask?.visibility = if (bitmap != null && bg.isDark) View.VISIBLE else View.GONE
            }
            else -> {
                image?.visibility = View.GONE
                mask?.visibility = View.GONE
            }
        }
        (callback as? (() -> Any?))?.invoke()
    }

    private fun parse(hex: String?): Int? {
        if (hex.isNullOrEmpty()) return null
        return try {
            Color.parseColor(if (hex.startsWith("#")) hex else "#$hex")
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
